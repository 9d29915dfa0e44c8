/*
 * Binds each order to a row with the store logo and name, the amount, a nested list of the order's
 * goods, and the action buttons and status text picked by the order status. A tap on any goods
 * line is throttled and passes the whole order to the see-details listener. An unpaid order whose
 * deadline is still ahead runs a countdown, and when it ends the order goes to the cancel
 * listener. Both listeners may stay unset, and the fields are read only when an event fires.
 */
package com.mibebex.newretail.order.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyOrderIndexBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.view.TextCountDownView
import com.mibebex.newretail.R

class OrderAdapter(layoutResId: Int = R.layout.item_order, data: MutableList<MyOrderIndexBean.Data> = ArrayList()) : BaseQuickAdapter<MyOrderIndexBean.Data, BaseViewHolder>(layoutResId, data) {

    //查看详情 监听
    private var seeDetailsListener: CallBackListener? = null

    /**
     * Receives the order of the row whose goods line was tapped.
     */
    fun setSeeDetailsListener(seeDetailsListener: CallBackListener) {
        this.seeDetailsListener = seeDetailsListener
    }

    /**
     * Receives an unpaid order whose countdown ran out, with its position field set to the row's
     * layout position.
     */
    private var cancelListener: CallBackListener? = null

    fun setCancelListener(cancelListener: CallBackListener) {
        this.cancelListener = cancelListener
    }

    override fun convert(helper: BaseViewHolder, item: MyOrderIndexBean.Data) {
        GlideUtil.load(context, item.store_info.logo, helper.getView(R.id.itemOrderStoreLogo))
        helper.setText(R.id.itemOrderStoreName, item.store_info.store_name)
                .setText(R.id.itemOrderPayment, "实付款 ￥${item.order_info.payment_amount}")
        val childOrderRv = helper.getView<RecyclerView>(R.id.itemChildOrderRv)
        // A new layout manager and child adapter are made on every bind, so a recycled row never
        // keeps the goods of the order it showed before.
        childOrderRv.layoutManager = LinearLayoutManager(context)
        val childAdapter = OrderChildAdapter()
        childOrderRv.adapter = childAdapter
        childAdapter.setList(item.goods_info)
        // The click position is ignored, so any goods line opens the whole order. The tap is
        // dropped unless CheckDoubleUtils.isClickAllowed() returns true.
        childAdapter.setOnItemClickListener { _, _, _ ->
            if (!CheckDoubleUtils.isClickAllowed()) {
                return@setOnItemClickListener
            }
            if (seeDetailsListener != null) {
                seeDetailsListener!!.onListener(item)
            }
        }

        // A recycled row stops the countdown of the order it showed before.
        helper.getView<TextCountDownView>(R.id.itemOrderUnpaidTime).setPrompt("")
        when (item.order_info.status) {
            "wait" -> {//待付款 显示
                // An unpaid order shows the amount due in place of the amount paid that was set
                // above.
                helper.setText(R.id.itemOrderPayment, "应付款 ￥${item.order_info.payment_amount}")
                val countdown = helper.getView<TextCountDownView>(R.id.itemOrderUnpaidTime)
                // expire_time is treated as seconds and multiplied by 1000 to compare with
                // milliseconds. For example, expire_time 1,000,600 with now at 1,000,000,000 ms
                // gives 600,000 ms, which is ten minutes. A deadline at or before now gives zero
                // or less.
                val countdownTime = item.order_info.expire_time * 1000 - TimeUtils.getNowMills()
                if (countdownTime > 0) {
                    helper.setGone(R.id.itemOrderUnpaid, false)
                            .setGone(R.id.itemOrderStatus, true)
                    countdown.countDownTime(countdownTime)
                    countdown.setCountDownListener {
                        // 取消订单, unless the list no longer holds the order this row showed
                        if (helper.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setCountDownListener
                        // The layout position is read when the countdown ends, so the cancel
                        // listener gets the row the order holds then, not the row it held when
                        // bound.
                        item.position = helper.layoutPosition
                        cancelListener?.onListener(item)
                    }
                } else {
                    // A lapsed deadline hides the countdown and shows the plain unpaid status
                    // text.
                    helper.setGone(R.id.itemOrderUnpaid, true)
                            .setGone(R.id.itemOrderStatus, false)
                            .setText(R.id.itemOrderStatus, "待付款")
                }
                // Unpaid orders offer cancel and pay only.
                helper.setGone(R.id.itemOrderDelete, true)
                        .setGone(R.id.itemOrderCancel, false)
                        .setGone(R.id.itemOrderPay, false)
                        .setGone(R.id.itemOrderConfirmReceipt, true)
            }

            "cancel", "confirmed", "finished" -> {//取消交易 确认收货 完成
                // Closed and finished orders offer only delete, and the status text tells a
                // cancelled order from a successful one.
                helper.setGone(R.id.itemOrderDelete, false)
                        .setGone(R.id.itemOrderCancel, true)
                        .setGone(R.id.itemOrderPay, true)
                        .setGone(R.id.itemOrderConfirmReceipt, true)
                        .setGone(R.id.itemOrderUnpaid, true)
                        .setGone(R.id.itemOrderStatus, false)
                if (item.order_info.status == "cancel") {
                    helper.setText(R.id.itemOrderStatus, "交易关闭")
                } else {
                    helper.setText(R.id.itemOrderStatus, "交易成功")
                }
            }
            "paymented" -> {//已付款 待发货
                // Paid orders that are waiting to ship can still be cancelled, while pay, delete
                // and confirm stay hidden.
                helper.setGone(R.id.itemOrderDelete, true)
                        .setGone(R.id.itemOrderCancel, false)
                        .setGone(R.id.itemOrderPay, true)
                        .setGone(R.id.itemOrderConfirmReceipt, true)
                        .setGone(R.id.itemOrderUnpaid, true)
                        .setGone(R.id.itemOrderStatus, false)
                        .setText(R.id.itemOrderStatus, "待发货")
            }
            "shipped" -> {//已发货 待确认收货
                // Shipped orders offer only confirm receipt, and the status text says the goods
                // are awaiting receipt.
                helper.setGone(R.id.itemOrderDelete, true)
                        .setGone(R.id.itemOrderCancel, true)
                        .setGone(R.id.itemOrderPay, true)
                        .setGone(R.id.itemOrderConfirmReceipt, false)
                        .setGone(R.id.itemOrderUnpaid, true)
                        .setGone(R.id.itemOrderStatus, false)
                        .setText(R.id.itemOrderStatus, "待收货")
            }
        }
    }

}
