/*
 * Lists team members with avatar, name, phone, task status, three money figures and two dates. A
 * single adapter-wide type flag, read on every bind, decides whether each row shows the
 * lower-level layout. Changing type affects only rows bound afterwards, because nothing here
 * refreshes the list when it is set.
 */
package com.mibebex.newretail.mine.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.TeamSubBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

/**
 *     desc   :团队
 */

class TeamUserAdapter(layoutResId: Int = R.layout.item_team_users, data: MutableList<TeamSubBean.Data>  = arrayListOf()) : BaseQuickAdapter<TeamSubBean.Data, BaseViewHolder>(layoutResId, data){

    /**
     * type==1时，隐藏查看下级布局
     */
    var type=1

    override fun convert(holder: BaseViewHolder, item: TeamSubBean.Data) {
     // Only type 1 hides the layout; any other value shows it.
     if(type==1){
         holder.setGone(R.id.lookTheLowerLayout,true)
     }else{
         holder.setGone(R.id.lookTheLowerLayout,false)
     }
       GlideUtil.load(context,item.logo,holder.getView<ImageView>(R.id.itemTeamPortraits))
      // An is_finished value of 1 shows the finished text, and anything else shows unfinished. A
      // time of 0 prints "--"; otherwise it is taken as seconds and multiplied by 1000, so 1000
      // gives 1000000 ms.
      holder.setText(R.id.itemTeamName,item.nickname)
          .setText(R.id.itemTeamPhone,item.mobile)
          .setText(R.id.itemTeamTaskStatusTv,if(item.is_finished==1) "已完成任务" else "未完成任务")
          .setText(R.id.itemTeamMonthMoney,item.month_money.toString())
          .setText(R.id.itemTeamTaskAmount,item.total_money.toString())
          .setText(R.id.itemTeamSurplusMoney,item.surplus_money.toString())
          .setText(R.id.taskCompleteDate,if(item.finished_time==0L) "完成任务日期：--" else "完成任务日期："+TimeUtils.millis2String(item.finished_time*1000))
          .setText(R.id.taskEndDate,if(item.end_time==0L) "结束日期：--" else "结束日期："+TimeUtils.millis2String(item.end_time*1000))
    }
}
