/*
 * Binds the goods lines of one order's detail view. Each line gets a store header when it carries
 * store info, and an after-sales button whose label follows the refund state. Whether that button
 * shows depends on the status field, which all rows share, so it should be set before the list is
 * filled. Rows that are already bound keep their state until they are rebound.
 */
package com.mibebex.newretail.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MyOrderDetailBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class OrderDetailsAdapter(layoutResId: Int = R.layout.item_order_detials, data: MutableList<MyOrderDetailBean.GoodsInfo> = ArrayList()) : BaseQuickAdapter<MyOrderDetailBean.GoodsInfo, BaseViewHolder>(layoutResId, data) {

    //订单状态
    var status:String = ""

    override fun convert(helper: BaseViewHolder, item: MyOrderDetailBean.GoodsInfo) {
        // A null store_info hides the whole header row.
        if(item.store_info == null){
            helper.setGone(R.id.itemOrderStoreLayout,true)
        }else{
            helper.setGone(R.id.itemOrderStoreLayout,false)
                    .setText(R.id.itemOrderStoreName,item.store_info.store_name)
            GlideUtil.load(context, item.store_info.logo, helper.getView(R.id.itemOrderStoreLogo))
        }

        GlideUtil.load(context, item.goods_images, helper.getView(R.id.itemOrderGoodsImages))
        helper.setText(R.id.itemOrderGoodsName, item.goods_name)
                .setText(R.id.itemOrderGoodsSizeTv, item.spec_desc)
                .setText(R.id.itemOrderGoodsNumber, "x${item.quantity}")
                .setText(R.id.itemOrderGoodsPrice, item.price)
        // The default empty status, or any status not listed, matches no branch and leaves the
        // after-sales button as the layout or an earlier bind left it.
        when (status) {
            "shipped" -> {//待收货
                helper.setGone(R.id.itemOrderReturns, false)
                // With an empty status_str the button offers to apply for after-sales. Otherwise
                // refund.status 14 reads as failed, 16 as succeeded, and any other value as
                // pending.
                if(item.refund.status_str.isNullOrEmpty()){
                    helper.setText(R.id.itemOrderReturnsTv,"申请售后")
                }else{
                    when(item.refund.status){
                        14->{
                            helper.setText(R.id.itemOrderReturnsTv,"退款失败")
                        }
                        16->{
                            helper.setText(R.id.itemOrderReturnsTv,"退款成功")
                        }
                        else -> helper.setText(R.id.itemOrderReturnsTv,"申请中")
                    }
                }
            }
            "wait", "cancel", "confirmed", "paymented","finished" -> {
                // Only shipped orders show the after-sales button.
                helper.setGone(R.id.itemOrderReturns, true)
            }

        }
    }

}
