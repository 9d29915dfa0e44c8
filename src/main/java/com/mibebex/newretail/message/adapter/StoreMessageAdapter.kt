/*
 * Binds store messages into the same item layout the system messages use. The store name goes in
 * the title slot, the seconds-based time becomes a formatted date string, and the content is
 * rendered from HTML. Default arguments let it be built with no parameters, starting with an empty
 * list.
 */
package com.mibebex.newretail.message.adapter

import android.text.Html
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.LeavingIndexBean
import com.mibebex.newretail.R

class StoreMessageAdapter(
    layoutResId: Int = R.layout.item_system_messages,
    data: MutableList<LeavingIndexBean.Data> = ArrayList()
) : BaseQuickAdapter<LeavingIndexBean.Data, BaseViewHolder>(
    layoutResId,
    data
) {

    /**
     * add_time is in seconds and is scaled to milliseconds, e.g. 1600000000 s →
     * 1600000000000 ms, which is beyond Int range.
     */
    override fun convert(holder: BaseViewHolder, item: LeavingIndexBean.Data) {
        // Chained setText calls all apply to the same holder.
        holder.setText(R.id.itemSystemMsgTitle, item.store_name)
                .setText(
                        R.id.itemSystemMsgTime,
                        TimeUtils.millis2String(
                                item.add_time * 1000
                        )
                )
                .setText(R.id.itemSystemMsgContent, Html.fromHtml(item.content))
    }
}
