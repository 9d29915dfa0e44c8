/*
 * Bottom sheet with no logic of its own beyond closing: its layout is shown, and combinationFinish
 * dismisses it through a throttled click.
 */
package com.mibebex.newretail.order.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable

import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.z_dialog_combination_payment.view.*

class CombinationPaymentDialog(context: Context):BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        combinationFinish.singleClick {
            dismiss()
        }
    }

    // Ignores clicks that come within [time] ms of the last one; Checkable views always pass
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp moves only on accepted clicks: after an accepted tap at 0 ms with the
            // 500 ms default, a tap at 300 is dropped and one at 600 runs.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_combination_payment
    }
}
