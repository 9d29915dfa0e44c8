/*
 * Binds each balance-change record to one list row through BaseQuickAdapter, writing its title,
 * formatted time and amount into the row's three text views.
 */
package com.mibebex.newretail.mine.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.AccountWdLogBean
import com.mibebex.newretail.R

/**
 * 余额变动明细
 */
class BalancesDetailsAdapter(layoutResId: Int = R.layout.item_balances_details, data: MutableList<AccountWdLogBean.Data> = arrayListOf()) : BaseQuickAdapter<AccountWdLogBean.Data, BaseViewHolder>(layoutResId, data) {
    /**
     * add_time is multiplied by 1000 before formatting, so it is treated as seconds; for example
     * 1000 becomes 1000000 ms.
     */
    override fun convert(holder: BaseViewHolder, item: AccountWdLogBean.Data) {
        holder.setText(R.id.balanceDetailsTitle,item.title)
            .setText(R.id.balanceDetailsTime, TimeUtils.millis2String(item.add_time*1000))
            .setText(R.id.balanceDetailsMoney,item.money)
    }
}
