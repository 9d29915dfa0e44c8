/*
 * Shows a centered popup with one button that closes it, guarded by the same 500 ms repeat-tap
 * filter as the other dialogs. The button itself notifies no one; the caller learns of the close
 * through onDismiss.
 */
package com.mibebex.newretail.passworld

import android.content.Context
import android.widget.Checkable
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.R
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.CenterPopupView

/**
 *@Description:去设置密弹窗
 */
class SetPayPasswordDialog(context: Context, val callBackListener: CallBackListener) :
    CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val goSettingsClose = findViewById<ShadowLayout>(R.id.goSettingsClose)
        goSettingsClose.setOnClickListener {
            // ignore repeated taps within 500 ms
            val now = System.currentTimeMillis()
            if (now - goSettingsClose.getLastClickTime() > 500L || goSettingsClose is Checkable) {
                goSettingsClose.setLastClickTime(now)
                dismiss()
            }
        }
    }

    /**
     * Runs after the popup closes by any route, not only the button, and sends an empty string to
     * callBackListener as a bare signal.
     */
    override fun onDismiss() {
        callBackListener.onListener("");
    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_set_pay_password
    }
}
