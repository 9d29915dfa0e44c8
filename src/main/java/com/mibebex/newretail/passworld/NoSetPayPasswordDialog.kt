/*
 * Shows a centered popup for when no transaction password exists yet, with a close icon and a
 * settings button. Both clicks use the same 500 ms repeat-tap filter. Only the settings button
 * notifies callBackListener before dismissing, so the caller can tell the two exits apart.
 */
package com.mibebex.newretail.passworld

import android.content.Context
import android.widget.Checkable
import android.widget.ImageView
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.CenterPopupView

/**
 *@Description:未设置交易密码
 */
class NoSetPayPasswordDialog(context: Context, val callBackListener: CallBackListener) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val goClose = findViewById<ImageView>(R.id.goClose)
        goClose.setOnClickListener {
            // ignore repeated taps within 500 ms
            val now = System.currentTimeMillis()
            if (now - goClose.getLastClickTime() > 500L || goClose is Checkable) {
                goClose.setLastClickTime(now)
                dismiss()
            }
        }

        val goSetting = findViewById<ShadowLayout>(R.id.goSettings)
        goSetting.setOnClickListener {
            // ignore repeated taps within 500 ms
            val now = System.currentTimeMillis()
            if (now - goSetting.getLastClickTime() > 500L || goSetting is Checkable) {
                goSetting.setLastClickTime(now)
                // The empty string carries no data; the call itself is the signal that settings
                // was chosen.
                callBackListener.onListener("")
                dismiss()
            }
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_no_set_password
    }
}
