/*
 * Centered popup that shows one message, either the constructor's content or its default, put into
 * contentText when the popup is created.
 */
package com.mibebex.newretail.order.dialog

import android.content.Context

import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.z_dialog_add_cart_success.view.*

class OperationSuccessDialog(context: Context,val content: String = "添加成功，在购物车等你~") :
    CenterPopupView(
        context
    ) {
    override fun onCreate() {
        super.onCreate()
        contentText.text = content
    }
    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_add_cart_success
    }
}
