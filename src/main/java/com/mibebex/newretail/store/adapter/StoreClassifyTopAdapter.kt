/*
 * List adapter for string items on the store classify top layout. Its convert binds nothing, so
 * each row shows only the layout's own content.
 */
package com.mibebex.newretail.store.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.R

class StoreClassifyTopAdapter constructor(
    layoutResId: Int = R.layout.item_store_classify_top,
    data: MutableList<String> = mutableListOf()
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {

    }
}
