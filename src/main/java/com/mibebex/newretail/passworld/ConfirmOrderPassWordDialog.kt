/*
 * Shows a centered popup that collects a transaction password and hands it to the caller. When the
 * password view reports a finished input, its text is stored in passwd. The confirm button then
 * reads passwd, passes it to callBackListener and closes the popup. The cancel button only closes
 * it and never calls back.
 */
package com.mibebex.newretail.passworld

import android.content.Context
import android.widget.Checkable
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.gartetix.lib_base.view.OnInputListener
import com.gartetix.lib_base.view.PassWordEditTextView
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView

class ConfirmOrderPassWordDialog(context: Context, val callBackListener: CallBackListener) :
    CenterPopupView(context) {
    /**
     * Stays empty until the password view reports a finished input, and the confirm handler treats
     * empty as nothing entered.
     */
    var passwd=""
    override fun onCreate() {
        super.onCreate()
        val cancel = findViewById<TextView>(R.id.confirmOrderCancelPw)
        cancel.setOnClickListener {
            // ignore repeated taps within 500 ms
            val now = System.currentTimeMillis()
            // getLastClickTime and setLastClickTime keep a timestamp on each view. A tap 300 ms
            // after the last accepted one is dropped, while a tap 600 ms later goes through and
            // resets the timestamp.
            if (now - cancel.getLastClickTime() > 500L || cancel is Checkable) {
                cancel.setLastClickTime(now)
                dismiss()
            }
        }
        val passWord = findViewById<PassWordEditTextView>(R.id.trans_password)
        passWord.setOnInputListener(object :OnInputListener{
            override fun onInputFinished(content: String) {
                passwd=content
            }

        })
        val confirm = findViewById<TextView>(R.id.confirmOrderConfirmPw)
        confirm.setOnClickListener {
            // ignore repeated taps within 500 ms
            val now = System.currentTimeMillis()
            if (now - confirm.getLastClickTime() > 500L || confirm is Checkable) {
                confirm.setLastClickTime(now)
                // With no stored password, a short toast prompt appears and the dialog stays open.
                // Otherwise the callback receives the password before dismiss runs.
                if (passwd.isEmpty()){
                    ToastUtils.showShort("请输入交易密码");
                }else{
                    callBackListener.onListener(passwd);
                    dismiss();
                }
            }

        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_confirm_order_password
    }

}
