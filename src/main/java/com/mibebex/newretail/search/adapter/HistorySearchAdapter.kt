/*
 * Binds a list of strings to rows of the item_search_history layout, one string per row in
 * itemHistorySearchTV; by default the list starts as an empty ArrayList.
 */
package com.mibebex.newretail.search.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.R

class HistorySearchAdapter(layoutResId : Int = R.layout.item_search_history,data: MutableList<String> = ArrayList()) :  BaseQuickAdapter<String, BaseViewHolder>(layoutResId,data){
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.itemHistorySearchTV,item)
    }
}
