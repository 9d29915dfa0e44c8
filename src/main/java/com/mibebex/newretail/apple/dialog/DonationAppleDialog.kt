/*
 * Shows a centered popup where the user enters the other party's invitation code and an apple
 * amount to give. The confirm view checks both inputs in turn and stops at the first failure with
 * a toast. Only when every check passes does it hand the two strings to the caller's listener and
 * close.
 */
package com.mibebex.newretail.apple.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.bean.CourierNoBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView

class DonationAppleDialog(context: Context, val callBackListener: CallBackListener):CenterPopupView(context) {
    override fun getImplLayoutId(): Int {return R.layout.z_dialog_donation_apple}
    override fun onCreate() {
        super.onCreate()
        val itemView: View = findViewById(R.id.donatedApplesLayout)
        itemView.setOnClickListener {
            // 500毫秒内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is kept per view, and only accepted clicks update it. After a click at
            // 1000 ms, a click at 1400 is dropped and a click at 1600 passes.
            if (currentTimeMillis - itemView.lastClickTime <= 500L && itemView !is Checkable) {
                return@setOnClickListener
            }
            itemView.lastClickTime = currentTimeMillis
            val oppositeId =  findViewById<EditText>(R.id.oppositeId).text.toString()
            if(oppositeId.isEmpty()){
                ToastUtils.showShort("输入对方邀请码")
                return@setOnClickListener
            }
            val donatedApplesNumber =  findViewById<EditText>(R.id.donatedApplesNumber).text.toString()
            if(donatedApplesNumber.isEmpty()){
                ToastUtils.showShort("输入转赠苹果数量")
                return@setOnClickListener
            }
            // The amount must parse to a value above zero, so 0 and negative amounts are rejected.
            if(donatedApplesNumber.toDouble()<=0){
                ToastUtils.showShort("转赠苹果数量最低为1")
                return@setOnClickListener
            }
            callBackListener.onListener(CourierNoBean(oppositeId,donatedApplesNumber))
            dismiss()
        }
    }
}
