/*
 * Bottom sheet that lets the user pick one cancellation reason from a fixed list and returns it.
 * onCreate fills the list, binds it to the adapter and keeps the choice exclusive by rewriting
 * every row's check flag on each tap. Confirm looks up the checked reason and hands it to
 * callBackListener before dismissing, or shows a toast and stays open if nothing is checked.
 */
package com.mibebex.newretail.order.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R
import com.mibebex.newretail.order.adapter.CancelOrderAdapter
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.z_dialog_cancel_order.view.*

class CancelOrderDialog(context: Context, var callBackListener: CallBackListener) :
    BottomPopupView(context) {

    private val listOrder = mutableListOf<CancelReasonBean>()
    // Its data list is what both the row-tap handler and the confirm handler read and change.
    val cancelOrderAdapter = CancelOrderAdapter()

    override fun onCreate() {
        super.onCreate()
        cancelOrderDialogNot.singleClick {
            dismiss()
        }
        cancelOrderDialogRv.layoutManager = LinearLayoutManager(context)
        cancelOrderDialogRv.adapter = cancelOrderAdapter
        // Five reasons in display order, so click positions 0 to 4 map to these rows in this
        // order.
        listOrder.add(CancelReasonBean("价格有点贵"))
        listOrder.add(CancelReasonBean("规格/款式/数量拍错"))
        listOrder.add(CancelReasonBean("收货地址填错"))

        listOrder.add(CancelReasonBean("暂时不需要了"))
        listOrder.add(CancelReasonBean("其他"))
        cancelOrderAdapter.setList(listOrder)
        cancelOrderAdapter.setOnItemClickListener { adapter, view, position ->
            if (!CheckDoubleUtils.isClickAllowed(200)) {
                return@setOnItemClickListener
            }

            // Single-choice rule: only the tapped row ends up checked, e.g. tapping position 2
            // clears rows 0, 1, 3 and 4.
            var i=0
            for (datum in cancelOrderAdapter.data) {
                datum.check = i==position
                i++
            }
            // Redraws every row so the previously checked reason shows as cleared.
            cancelOrderAdapter.notifyDataSetChanged()
        }

        cancelOrderDialogNot.singleClick {
            dismiss()
        }
        cancelOrderDialogConfirm.singleClick {
            // find returns the first checked item; the row-tap handler keeps at most one checked.
            val find = cancelOrderAdapter.data.find {
                it.check
            }
            if (find==null){
                ToastUtils.showShort("请选择取消原因")
                return@singleClick
            }
            // The callback gets the whole CancelReasonBean, and the sheet closes only after
            // onListener returns.
            callBackListener.onListener(find)
            dismiss()
        }
    }

    // Ignores clicks that come within [time] ms of the last one; Checkable views always pass
    private inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.z_dialog_cancel_order
    }

}
