/*
 * Centered popup that only inflates the z_dialog_add_cart_success layout and adds no behaviour.
 */
package com.mibebex.newretail.store.dialog

import android.content.Context
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView

class AddCartSuccessDialog(
    context: Context
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_add_cart_success
    }
}
