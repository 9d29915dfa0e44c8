/*
 * Binds each CategorySubBean to the item_own_store_child layout, loading its icon into the image
 * view through GlideUtil and showing its cate_name as the label; by default the adapter starts
 * with an empty, growable list.
 */
package com.mibebex.newretail.ownStores.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.CategorySubBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class OwnStoreChildTopAdapter(layoutResId: Int = R.layout.item_own_store_child, data: MutableList<CategorySubBean> = ArrayList()) :
        BaseQuickAdapter<CategorySubBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: CategorySubBean) {
        GlideUtil.load(
                context,
                item.icon,
                holder.getView(R.id.itemOwnStoreChildIv)
        )
        holder.setText(R.id.itemOwnStoreChildTv, item.cate_name)
    }
}
