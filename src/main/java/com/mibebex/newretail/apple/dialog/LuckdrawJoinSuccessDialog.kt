/*
 * Shows a centered popup with the redemption code that was passed in, and closes it when the
 * confirm view is tapped. Taps within 500 ms of the last accepted one are ignored.
 */
package com.mibebex.newretail.apple.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView

class LuckdrawJoinSuccessDialog(context: Context, val code: String,val callBackListener: CallBackListener):CenterPopupView(context) {
    override fun getImplLayoutId(): Int {return R.layout.z_dialog_luckdraw_join_success}
    override fun onCreate() {
        super.onCreate()
        // The code is shown after a fixed label, set once when the popup is created.
        findViewById<TextView>(R.id.conversionCode).setText("兑换码为：$code")

        val itemView: View = findViewById(R.id.conversionLayout)
        itemView.setOnClickListener {
            // 500毫秒内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - itemView.lastClickTime <= 500L && itemView !is Checkable) {
                return@setOnClickListener
            }
            itemView.lastClickTime = currentTimeMillis
            dismiss()
        }


    }


}
