package com.mibebex.newretail.message.adapter

import android.text.Html
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.MessageIndexBean
import com.mibebex.newretail.R

class SystemMessageAdapter(
    layoutResId: Int = R.layout.item_system_messages,
    data: MutableList<MessageIndexBean.Data> = ArrayList()
) : BaseQuickAdapter<MessageIndexBean.Data, BaseViewHolder>(layoutResId, data) {

    /**
     * add_time is seconds, a Long before ×1000, since millisecond values overflow Int.
     * content is HTML and is rendered as styled text.
     */
    override fun convert(holder: BaseViewHolder, item: MessageIndexBean.Data) {
        holder.setText(R.id.itemSystemMsgTitle, item.title)
                .setText(R.id.itemSystemMsgTime, TimeUtils.millis2String(item.add_time * 1000))
                .setText(R.id.itemSystemMsgContent, Html.fromHtml(item.content))
    }
}
