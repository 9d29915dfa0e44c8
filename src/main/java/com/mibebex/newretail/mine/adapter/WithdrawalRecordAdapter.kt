/*
 * Binds one withdrawal log entry to a row of item_withdraw_record. The row shows the title, the
 * time formatted from add_time, the money with a leading minus, an optional reason block, and a
 * status label. The status code picks both the label and the colour of the money and status texts.
 */
package com.mibebex.newretail.mine.adapter

import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.AccountWdLogBean
import com.mibebex.newretail.R

class WithdrawalRecordAdapter(layoutResId: Int = R.layout.item_withdraw_record, data: MutableList<AccountWdLogBean.Data> = mutableListOf()) :
    BaseQuickAdapter<AccountWdLogBean.Data, BaseViewHolder>(layoutResId, data) {

    /**
     * RecyclerView reuses row views, so the reason block's visibility is set on both branches.
     * Otherwise a hidden or shown block would carry over from the item the row last displayed.
     */
    override fun convert(holder: BaseViewHolder, item: AccountWdLogBean.Data) {
        // add_time is multiplied by 1000 before formatting, so it is read as seconds. For example,
        // 1600000000 becomes 1600000000000 milliseconds and is then rendered with the yyyy-MM-dd
        // HH:mm pattern.
        holder.setText(R.id.withdrawalRecordTitle, item.title)
                .setText(R.id.withdrawalRecordTime, TimeUtils.millis2String(item.add_time*1000,"yyyy-MM-dd HH:mm"))
                .setText(R.id.withdrawalRecordMoney, "-${item.money}")
        // A null or empty back_remark hides the whole reason layout. Any other value shows the
        // layout and puts the remark into withdrawalRecordReason.
        if (item.back_remark.isNullOrEmpty()){
            holder.setGone(R.id.withdrawalRecordReasonLayout,true)
        }else{
            holder.setGone(R.id.withdrawalRecordReasonLayout,false)
                .setText(R.id.withdrawalRecordReason,item.back_remark)
        }
        // Codes 0 to 3 each have a branch. Code 2 colours the money and status with color_66,
        // while 0, 1 and 3 use color_themes and differ only in the label text.
        when(item.status){
            0 ->{//待审核
                holder.setTextColor(R.id.withdrawalRecordMoney, ContextCompat.getColor(context, R.color.color_themes))
                    .setTextColor(R.id.withdrawalRecordStatus, ContextCompat.getColor(context, R.color.color_themes))
                    .setText(R.id.withdrawalRecordStatus,"审核中")
            }
            1 ->{//通过
                holder.setTextColor(R.id.withdrawalRecordMoney, ContextCompat.getColor(context, R.color.color_themes))
                    .setTextColor(R.id.withdrawalRecordStatus, ContextCompat.getColor(context, R.color.color_themes))
                    .setText(R.id.withdrawalRecordStatus,"审核通过")
            }
            2 ->{//已打款
                holder.setTextColor(R.id.withdrawalRecordMoney, ContextCompat.getColor(context, R.color.color_66))
                    .setTextColor(R.id.withdrawalRecordStatus, ContextCompat.getColor(context, R.color.color_66))
                    .setText(R.id.withdrawalRecordStatus,"已打款")
            }
            3 ->{//驳回
                holder.setTextColor(R.id.withdrawalRecordMoney, ContextCompat.getColor(context, R.color.color_themes))
                    .setTextColor(R.id.withdrawalRecordStatus, ContextCompat.getColor(context, R.color.color_themes))
                    .setText(R.id.withdrawalRecordStatus,"已驳回")
            }
        }
    }
}
