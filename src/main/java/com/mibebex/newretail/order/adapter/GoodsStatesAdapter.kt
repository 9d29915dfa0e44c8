/*
 * Renders selectable refund-option rows, each with its text and a checked or unchecked drawable
 * chosen from the item's check flag.
 */
package com.mibebex.newretail.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R

class GoodsStatesAdapter(
    layoutResId: Int = R.layout.item_apply_refund,
    data: MutableList<CancelReasonBean> = mutableListOf()
) : BaseQuickAdapter<CancelReasonBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: CancelReasonBean) {
        holder.setText(R.id.itemRefundCheckTv, item.content)
            .setImageResource(
                R.id.itemRefundCheck, if (item.check) {
                    R.drawable.public_pitch
                } else {
                    R.drawable.public_pitchno
                }
            )
    }
}
