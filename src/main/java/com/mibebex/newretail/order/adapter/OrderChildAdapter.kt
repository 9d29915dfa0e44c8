/*
 * Binds each goods line of one order: its image, name, spec text, price and quantity prefixed with
 * x. OrderAdapter builds a new instance per order row and fills it with that order's goods.
 */
package com.mibebex.newretail.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyOrderIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class OrderChildAdapter(layoutResId: Int = R.layout.item_child_order, data: MutableList<MyOrderIndexBean.GoodsInfo> = ArrayList()) : BaseQuickAdapter<MyOrderIndexBean.GoodsInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MyOrderIndexBean.GoodsInfo) {
        GlideUtil.load(context, item.goods_images, helper.getView(R.id.itemOrderGoodsImages))
        // The price is set as received, with no currency sign added here.
        helper.setText(R.id.itemOrderGoodsName, item.goods_name)
                .setText(R.id.itemOrderGoodsSizeTv, item.spec_text)
                .setText(R.id.itemOrderGoodsPrice, item.price)
                .setText(R.id.itemOrderGoodsNumber, "x${item.quantity}")
    }

}
