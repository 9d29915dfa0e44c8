/*
 * Grid adapter for order entries. Each cell loads its icon through GlideUtil, shows its label and
 * shows a count badge only when there is a positive count.
 */
package com.mibebex.newretail.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.UserBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

/**
 *     desc   :宫格
 */

class MineOrderAdapter (layoutResId: Int = R.layout.item_mine_order, data: MutableList<UserBean.Order>  = arrayListOf()) : BaseQuickAdapter<UserBean.Order, BaseViewHolder>(layoutResId, data){
    override fun convert(holder: BaseViewHolder, item: UserBean.Order) {
       GlideUtil.load(context,item.icon,holder.getView<ImageView>(R.id.itemMineOrderIv))
       // The badge layout is hidden when value is 0 or negative; a value of 3 shows "3". The
       // number text is set even when the badge is hidden.
       holder.setText(R.id.itemMineOrderTv,item.text)
           .setGone(R.id.itemMineOrderNumberLayout,item.value<=0)
           .setText(R.id.itemMineOrderNumber,item.value.toString())
    }
}
