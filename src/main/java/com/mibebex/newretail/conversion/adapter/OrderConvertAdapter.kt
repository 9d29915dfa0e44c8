/*
 * Renders each exchange order as a card with its order number, its amount, a nested goods list and
 * a set of buttons chosen by order status. Each bind builds a fresh OrderChildConvertAdapter for
 * the goods. The owner supplies two optional callbacks. One fires with the whole order when any
 * goods row is tapped, throttled by CheckDoubleUtils. The other fires when an unpaid order's
 * countdown ends, with the row position stored on the item so the owner can locate the row.
 */
package com.mibebex.newretail.conversion.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyExchangeOrderBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.view.TextCountDownView
import com.mibebex.newretail.R

class OrderConvertAdapter(
    layoutResId: Int = R.layout.item_order,
    data: MutableList<MyExchangeOrderBean.Data> = arrayListOf()
) :
    BaseQuickAdapter<MyExchangeOrderBean.Data, BaseViewHolder>(layoutResId, data) {
    /**
     * Both listeners may stay null; the calls below use ?. so an unset listener simply ignores the
     * event.
     */
    private var  seeDetailsListener: CallBackListener? = null
    private  var cancelListener: CallBackListener? = null
    fun setSeeDetailsListener(seeDetailsListener: CallBackListener){
        this.seeDetailsListener = seeDetailsListener
    }
    fun setCancelListener( cancelListener:CallBackListener){
        this.cancelListener = cancelListener
    }
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: MyExchangeOrderBean.Data) {
        // The store header is always hidden on these cards.
        helper.setGone(R.id.itemOrderStoreLayout, true)
            .setText(R.id.itemOrderNo, "订单编号："+item.order_info.order_sn)
        helper.setText(R.id.itemOrderPayment, "实付款 "+item.order_info.payment_amount + "苹果")
        var childRv = helper.getView<RecyclerView>(R.id.itemChildOrderRv)
        childRv.layoutManager = LinearLayoutManager(context)
        // A new child adapter per bind means a recycled row never keeps the goods list of the
        // order it showed before.
        var  adapter = OrderChildConvertAdapter()
        childRv.adapter= adapter
        adapter.setList(item.goods_info)

        // Any goods row opens the whole order: the callback receives item, not the tapped goods
        // entry.
        adapter.setOnItemClickListener { _, _, _ ->
            if (!CheckDoubleUtils.isClickAllowed()) return@setOnItemClickListener
            seeDetailsListener?.onListener(item)
        }

        // A recycled row stops the countdown of the order it showed before.
        helper.getView<TextCountDownView>(R.id.itemOrderUnpaidTime).setPrompt("")
        when (item.order_info.status) {
            "wait" -> { //待付款
                // Unpaid orders overwrite the "实付款" text set above with "应付款".
                helper.setText(R.id.itemOrderPayment, "应付款 "+item.order_info.payment_amount + "苹果")
                // 显示待付款
                val countDownView = helper.getView<TextCountDownView>(R.id.itemOrderUnpaidTime)
                // expire_time is treated as seconds, so it is scaled to milliseconds before
                // subtracting the current time; an order expiring 90 s from now gives endtime
                // 90000.
                val endtime= (item.order_info.expire_time * 1000)-TimeUtils.getNowMills()
                // While time remains, the countdown is shown and the status label hidden; once
                // expired but still "wait", the label reads "待付款" and the countdown is hidden.
                if (endtime > 0) {
                    helper.setGone(R.id.itemOrderUnpaid, false)
                        .setGone(R.id.itemOrderStatus, true)
                    countDownView.countDownTime(endtime)
                    countDownView.setCountDownListener{
                        // Nothing is cancelled once the list no longer holds the order this row
                        // showed; else the row position is recorded so the cancel listener can
                        // find this row when the countdown ends.
                        if (helper.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setCountDownListener
                        item.position = helper.layoutPosition
                        cancelListener?.onListener(item)
                    }
                } else {
                    helper.setGone(R.id.itemOrderUnpaid, true)
                        .setGone(R.id.itemOrderStatus, false)
                        .setText(R.id.itemOrderStatus,"待付款")
                }
                // Unpaid orders offer cancel and pay, but not delete or confirm receipt.
                helper.setGone(R.id.itemOrderDelete, true)
                    .setGone(R.id.itemOrderCancel, false)
                    .setGone(R.id.itemOrderPay, false)
                    .setGone(R.id.itemOrderConfirmReceipt, true)
            }
            "paymented" -> {//待发货
                // Paid but unshipped orders can still be cancelled, but not paid again.
                helper.setGone(R.id.itemOrderDelete, true)
                    .setGone(R.id.itemOrderCancel, false)
                    .setGone(R.id.itemOrderPay, true)
                    .setGone(R.id.itemOrderConfirmReceipt, true)
                    .setGone(R.id.itemOrderUnpaid, true)
                    .setGone(R.id.itemOrderStatus, false)
                    .setText(R.id.itemOrderStatus,"待发货")

            }
            "shipped" -> {//待收货
                // Shipped orders offer only confirm receipt.
                helper.setGone(R.id.itemOrderDelete, true)
                    .setGone(R.id.itemOrderCancel, true)
                    .setGone(R.id.itemOrderPay, true)
                    .setGone(R.id.itemOrderConfirmReceipt, false)
                    .setGone(R.id.itemOrderUnpaid, true)
                    .setGone(R.id.itemOrderStatus, false)
                    .setText(R.id.itemOrderStatus,"待收货")
            }
            "finished", "confirmed" -> {//已完成
                // "finished" and "confirmed" share one layout, where only delete is offered.
                helper.setGone(R.id.itemOrderDelete, false)
                    .setGone(R.id.itemOrderCancel, true)
                    .setGone(R.id.itemOrderPay, true)
                    .setGone(R.id.itemOrderConfirmReceipt, true)
                    .setGone(R.id.itemOrderUnpaid, true)
                    .setGone(R.id.itemOrderStatus, false)
                    .setText(R.id.itemOrderStatus,"交易成功")
            }
            "cancel" -> {// 已取消
                // Cancelled orders also offer only delete, labelled "交易关闭".
                helper.setGone(R.id.itemOrderDelete, false)
                    .setGone(R.id.itemOrderCancel, true)
                    .setGone(R.id.itemOrderPay, true)
                    .setGone(R.id.itemOrderConfirmReceipt, true)
                    .setGone(R.id.itemOrderUnpaid, true)
                    .setGone(R.id.itemOrderStatus, false)
                    .setText(R.id.itemOrderStatus,"交易关闭")
            }
        }
    }
}
