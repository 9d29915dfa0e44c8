/*
 * Binds goods lines on the exchange order detail screen. It hides the store header and returns
 * views, loads the image, and sets the name, the spec_desc text, the quantity prefixed with "x",
 * and the price with "苹果" appended. The separate price-unit view is hidden. setStatus stores a
 * status string that convert does not read.
 */
package com.mibebex.newretail.conversion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.ExchangeOrderDetailBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class OrderDetailsConvertAdapter (layoutResId: Int = R.layout.item_order_detials,
                                  data: MutableList<ExchangeOrderDetailBean.GoodsInfo> = arrayListOf()) :
    BaseQuickAdapter<ExchangeOrderDetailBean.GoodsInfo, BaseViewHolder>(layoutResId, data) {
    private  var status =""

    fun setStatus (status :String){
        this.status = status
    }
    override fun convert(holder: BaseViewHolder, item: ExchangeOrderDetailBean.GoodsInfo) {
        // Both views are hidden on every bind, so recycled rows cannot show them.
        holder.setGone(R.id.itemOrderStoreLayout, true) .setGone(R.id.itemOrderReturns, true)
        GlideUtil.load(context, item.goods_images, holder.getView(R.id.itemOrderGoodsImages))
        holder.setText(R.id.itemOrderGoodsName, item.goods_name)
            .setText(R.id.itemOrderGoodsSizeTv, item.spec_desc)
            .setText(R.id.itemOrderGoodsNumber, "x"+ item.quantity)
            .setText(R.id.itemOrderGoodsPrice, item.price + "苹果")
            .setGone(R.id.itemOrderGoodsPriceUnit, true)
    }
}
