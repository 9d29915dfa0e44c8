/*
 * Binds each goods line inside an exchange order, as the nested list built by OrderConvertAdapter.
 * It loads the image and sets the name and spec text. The price gets "苹果" appended while the
 * separate price-unit view is hidden. The quantity is shown with an "x" prefix, so 2 becomes "x2".
 */
package com.mibebex.newretail.conversion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyExchangeOrderBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class OrderChildConvertAdapter ( layoutResId: Int = R.layout.item_child_order,
             data: MutableList<MyExchangeOrderBean.GoodsInfo> = arrayListOf()) :
    BaseQuickAdapter<MyExchangeOrderBean.GoodsInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MyExchangeOrderBean.GoodsInfo) {
        GlideUtil.load(context, item.goods_images, helper.getView(R.id.itemOrderGoodsImages))
        helper.setText(R.id.itemOrderGoodsName, item.goods_name)
            .setText(R.id.itemOrderGoodsSizeTv, item.spec_text)
            .setText(R.id.itemOrderGoodsPrice, item.price + "苹果")
            .setGone(R.id.itemOrderGoodsPriceUnit, true)
            .setText(R.id.itemOrderGoodsNumber, "x"+item.quantity)
    }
}
