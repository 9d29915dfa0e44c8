package com.mibebex.newretail.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.IndexIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

/**
 * Binds only item.icon into the row; every other field of IndexIndexBean.Data is ignored.
 */
class HorizontalThreeAdapter(
    layoutResId: Int = R.layout.item_home_horizontal_three,
    data: MutableList<IndexIndexBean.Data> = mutableListOf()
) :
    BaseQuickAdapter<IndexIndexBean.Data, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: IndexIndexBean.Data) {
        GlideUtil.load(
            context,
            item.icon,
            holder.getView(R.id.homeHorizontalThreeIv)
        )
    }

}
