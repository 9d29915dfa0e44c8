/*
 * Renders cancel-reason rows with the reason text and a check mark that stays gone unless the
 * item's check flag is true; the mark updates only when the row is rebound.
 */
package com.mibebex.newretail.order.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.CancelReasonBean
import com.mibebex.newretail.R

class CancelOrderAdapter(
    layoutResId: Int = R.layout.item_cancel_order,
    data: MutableList<CancelReasonBean> = mutableListOf()
) : BaseQuickAdapter<CancelReasonBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: CancelReasonBean) {
        holder.setText(R.id.itemCancelOrderName, item.content)
            .setGone(R.id.itemCancelOrderCheck, !item.check)
    }
}
