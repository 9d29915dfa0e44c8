/*
 * Renders tab titles from TabEntity items and styles each one by its check flag. A checked item
 * gets 17 sp fake-bold text and a visible indicator image. An unchecked item gets 15 sp plain text
 * and the image is gone.
 */
package com.mibebex.newretail.ownStores.adapter

import android.util.TypedValue
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.R
import com.mibebex.newretail.TabEntity

/**
 * 自营商店
 * */
class OwnStoreTabAdapter(layoutResId: Int = R.layout.item_own_store_tab, data: MutableList<TabEntity> = ArrayList()) : BaseQuickAdapter<TabEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: TabEntity) {
        val tv = holder.getView<TextView>(R.id.itemOwnStoreTabTitle)
        // Both branches set the size and the boldness, because a recycled view would otherwise
        // keep the style of the item it showed before.
        if (item.check) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            tv.getPaint().setFakeBoldText(true);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv.getPaint().setFakeBoldText(false)
        }
        holder.setGone(R.id.itemOwnStoreTabIv, item.check == false)
        tv.text = item.title
    }
}
