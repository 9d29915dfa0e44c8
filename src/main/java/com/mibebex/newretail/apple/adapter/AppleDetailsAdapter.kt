/*
 * Renders each apple-detail record as one list row, filling the item_apple_details layout with the
 * record's description, fruit amount and add time, formatted by TimeUtils.
 */
package com.mibebex.newretail.apple.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.AppleDetailsBean
import com.mibebex.newretail.R

class AppleDetailsAdapter(layoutId: Int = R.layout.item_apple_details, data: MutableList<AppleDetailsBean.Data> = mutableListOf()):BaseQuickAdapter<AppleDetailsBean.Data, BaseViewHolder>(layoutId,data) {
    override fun convert(holder: BaseViewHolder, item: AppleDetailsBean.Data) {
        // add_time is multiplied by 1000 because millis2String takes milliseconds, so a stored 90
        // becomes 90000.
        holder.setText(R.id.appleDetailsName, item.desc)
            .setText(R.id.appleDetailsMoney, item.fruit)
            .setText(R.id.appleDetailsTime, TimeUtils.millis2String(item.add_time*1000))
    }
}
