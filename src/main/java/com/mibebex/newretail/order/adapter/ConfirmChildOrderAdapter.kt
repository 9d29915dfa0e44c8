/*
 * Renders the goods lines nested inside one order group on the confirm-order screen. It loads each
 * goods image through GlideUtil and fills the name, spec description, price and quantity.
 */
package com.mibebex.newretail.order.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class ConfirmChildOrderAdapter(
    layoutResId: Int = R.layout.item_confirm_child_order,
    data: MutableList<OrderIndexBean.Good> = mutableListOf()
) : BaseQuickAdapter<OrderIndexBean.Good, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: OrderIndexBean.Good) {
        GlideUtil.load(
            context,
            item.goods_images,
            holder.getView<ImageView>(R.id.itemConfirmOrderGoodsImages)
        )
        // The price string is shown as given, and quantity is prefixed with x, so quantity 2
        // displays x2.
        holder.setText(R.id.itemConfirmOrderGoodsName, item.goods_name)
            .setText(R.id.itemConfirmOrderGoodsSizeTv, item.spec_desc)
            .setText(R.id.itemConfirmOrderGoodsPrice, item.price)
            .setText(R.id.itemConfirmOrderGoodsNumber, "x${item.quantity}")
    }
}
