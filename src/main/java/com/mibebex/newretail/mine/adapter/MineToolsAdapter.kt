/*
 * Grid adapter for tool entries. Each cell loads item.icon through GlideUtil into the icon view
 * and writes item.text into the label, with no state or branching.
 */
package com.mibebex.newretail.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.UserBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

/**
 *     desc   :工具宫格
 */

class MineToolsAdapter (layoutResId: Int = R.layout.item_mine_tool, data: MutableList<UserBean.Tool>  = arrayListOf()) : BaseQuickAdapter<UserBean.Tool, BaseViewHolder>(layoutResId, data){
     /**
      * context here is the one BaseQuickAdapter provides from the attached RecyclerView.
      */
     override fun convert(holder: BaseViewHolder, item: UserBean.Tool) {
          GlideUtil.load(context,item.icon,holder.getView<ImageView>(R.id.itemMineToolIv))
          holder.setText(R.id.itemMineToolTv,item.text)
     }
}
