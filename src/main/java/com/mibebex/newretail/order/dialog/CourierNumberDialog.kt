/*
 * Centered dialog that collects a courier name and a tracking number and returns them together.
 * courierNoLayout acts as the confirm control: it checks both fields in order, shows a toast and
 * stays open on the first empty one, and otherwise hands a CourierNoBean to callBackListener and
 * dismisses.
 */
package com.mibebex.newretail.order.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.bean.CourierNoBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.z_dialog_courier_number.view.*

class CourierNumberDialog(context: Context, var callBackListener: CallBackListener) :
    CenterPopupView(
        context
    ) {
    override fun onCreate() {
        super.onCreate()

        courierNoFinish.singleClick {
            dismiss()
        }
        courierNoLayout.singleClick {
            // The text is used as typed with no trimming, so a name made only of spaces passes the
            // isEmpty check.
            val name = courierNoName.text.toString()
            if (name.isEmpty()) {
                ToastUtils.showShort("请输入快递名称")
                return@singleClick
            }
            val number = courierNoNumber.text.toString()
            if (number.isEmpty()) {
                ToastUtils.showShort("请输入快递单号")
                return@singleClick
            }
            // Both values are non-empty here; they go to the callback as one CourierNoBean, then
            // the dialog closes.
            callBackListener.onListener(CourierNoBean(name,number))
            dismiss()
        }
    }

    // Ignores clicks that come within [time] ms of the last one; Checkable views always pass
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A gap exactly equal to time still counts as too soon: with 500, a click 500 ms after
            // the last is dropped.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_courier_number
    }
}
