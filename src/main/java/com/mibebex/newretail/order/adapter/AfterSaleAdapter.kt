/*
 * Binds after-sale refund records into list rows: each row loads the goods image through GlideUtil
 * and fills the prefixed order number, refund status text, goods name, price and quantity. It then
 * picks one of two action views to show, based on the numeric refund status.
 */
package com.mibebex.newretail.order.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyOrderRefundBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class AfterSaleAdapter(
    layoutResId: Int = R.layout.item_after_sale,
    data: MutableList<MyOrderRefundBean.Data> = mutableListOf()
) : BaseQuickAdapter<MyOrderRefundBean.Data, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: MyOrderRefundBean.Data) {
        GlideUtil.load(
            context,
            item.goods.goods_images,
            holder.getView<ImageView>(R.id.itemAfterSaleGoodsImages)
        )
        holder.setText(R.id.itemAfterSaleOrderNo,"订单编号：${item.order.order_sn}")
            .setText(R.id.itemAfterSaleStatus,item.refund.status_str)
            .setText(R.id.itemAfterSaleGoodsName,item.goods.goods_name)
            .setText(R.id.itemAfterSaleGoodsPrice,item.goods.price)
            .setText(R.id.itemAfterSaleGoodsNumber,"x${item.goods.quantity}")
        // Status 13 hides the see-details view and shows the express view, and every other status,
        // such as 12, does the reverse, so each row shows exactly one of the two.
        if (item.refund.status == 13) {
            holder.setGone(R.id.itemAfterSaleSeeDetails,true)
                .setGone(R.id.itemAfterSaleExpress,false)
        } else {
            holder.setGone(R.id.itemAfterSaleSeeDetails,false)
                .setGone(R.id.itemAfterSaleExpress,true)
        }
    }
}
