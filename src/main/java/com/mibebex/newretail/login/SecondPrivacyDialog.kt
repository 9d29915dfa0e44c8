/*
 * Shows a centered popup saying the user must accept the privacy policy, and makes the policy
 * title in that message a tappable, theme-colored link that opens WebUrlActivity with a title and
 * a URL extra. The disagree and confirm buttons each ignore repeated taps, then call the caller's
 * HintListener with an empty string and dismiss the popup. Disagree calls the listener before
 * dismissing, while confirm dismisses first.
 */
package com.mibebex.newretail.login

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import com.lxj.xpopup.core.CenterPopupView

class SecondPrivacyDialog(context: Context, var hintListener: HintListener) :
    CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popu_second_privacy
    }

    override fun onCreate() {
        super.onCreate()
        val privacyStr = "进入应用前，你需先同意《隐私政策》，否则将退出应用。"
        val spanString = SpannableStringBuilder(privacyStr)
        // The span runs from offset 11 up to 17 (end excluded), which is the six characters 《隐私政策》
        // with their brackets; if the message text changes, both spans must be moved.
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent()
                intent.putExtra(
                    "title",
                    "隐私政策"
                )
                intent.putExtra(
                    "data", "https://app.example/api/index/privacy"

                )
                intent.setClass(context, WebUrlActivity::class.java)
                context.startActivity(intent)
            }
        }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.color_themes)),
            11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.privacyTv).text = spanString
        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpan, so the
        // link would not react.
        findViewById<TextView>(R.id.privacyTv).movementMethod = LinkMovementMethod.getInstance()
        //取消
        val disagreeView = findViewById<TextView>(R.id.tv_disagree)
        disagreeView.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks at 1000 ms and then 1300 ms give a gap of 300, which is not above 500, so the
            // second is dropped; the stored time is not updated, so the window still counts from
            // 1000. Checkable views skip this check.
            if (currentTimeMillis - disagreeView.getLastClickTime() > 500L || disagreeView is Checkable) {
                disagreeView.setLastClickTime(currentTimeMillis)
                hintListener.setCancelListener("")
                dismiss()
            }
        }
        //确定
        val confirmView = findViewById<TextView>(R.id.tv_confirm)
        confirmView.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - confirmView.getLastClickTime() > 500L || confirmView is Checkable) {
                confirmView.setLastClickTime(currentTimeMillis)
                // The popup is dismissed before the listener is told of the confirm.
                dismiss()
                hintListener.setConfirmListener("")
            }
        }
    }
}
