/*
 * Lists collected goods with image, name and price, plus a per-row check box. The adapter-wide
 * check flag decides whether the boxes are visible, while each item's own check field picks the
 * box's checked or unchecked icon.
 */
package com.mibebex.newretail.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.CollectIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

/**
 *     desc   :商品收藏适配器
 */

class GoodsCollectAdapter (layoutResId: Int = R.layout.item_goods_collect, data: MutableList<CollectIndexBean.Data>  = arrayListOf()) : BaseQuickAdapter<CollectIndexBean.Data, BaseViewHolder>(layoutResId, data){

    /**
     * Selection-mode switch: setting it redraws every row through notifyDataSetChanged, so all
     * check boxes appear or hide together.
     */
    var check=false
    set(value) {
        field=value
        notifyDataSetChanged()
    }


    override fun convert(holder: BaseViewHolder, item: CollectIndexBean.Data) {
     GlideUtil.load(context,item.goods_images,holder.getView<ImageView>(R.id.itemGoodsCollectImages))
        holder.setText(R.id.itemGoodsCollectName,item.goods_name)
            .setText(R.id.itemGoodsCollectPrice,"￥"+item.price)
        // setGone(true) hides the box. The icon below is still set while hidden, so it is already
        // correct when check is turned on.
        if(check){
            holder.setGone(R.id.itemGoodsCollectCheckBox,false)
        }else{
            holder.setGone(R.id.itemGoodsCollectCheckBox,true)
        }
        if(item.check){
            holder.setImageResource(R.id.itemGoodsCollectCheckBox,R.drawable.public_pitch)
        }else{
            holder.setImageResource(R.id.itemGoodsCollectCheckBox,R.drawable.public_pitchno)
        }
    }
}
