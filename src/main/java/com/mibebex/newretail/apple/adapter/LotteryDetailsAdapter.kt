/*
 * Renders each lucky-draw log entry as one list row: the goods image and name, the winning code
 * and the user's own code, and a status badge whose background and label follow is_winner. Every
 * branch sets both states because rows are recycled.
 */
package com.mibebex.newretail.apple.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.LuckdrawLogBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class LotteryDetailsAdapter(layoutId: Int = R.layout.item_lottery_details, data: MutableList<LuckdrawLogBean.Data> = mutableListOf()):BaseQuickAdapter<LuckdrawLogBean.Data, BaseViewHolder>(layoutId,data) {
    override fun convert(holder: BaseViewHolder, item: LuckdrawLogBean.Data) {
       GlideUtil.load(context,item.goods_info.goods_images,holder.getView<ImageView>(R.id.itemLotteryDetailsIv))
        holder.setText(R.id.itemLotteryDetailsName,item.goods_info.goods_name)
            .setText(R.id.itemLotteryDetailsWinning,"获奖号码："+item.order_info.winner_code)
            .setText(R.id.itemLotteryDetailsMy,"我的兑换码："+item.order_info.code)

        // TextUtils.isEmpty treats null and an empty string alike, so the winning-code line stays
        // hidden until a code exists. Both branches set visibility, so a recycled row never keeps
        // the previous item's state.
        if(!TextUtils.isEmpty(item.order_info.winner_code)){
            holder.setText(R.id.itemLotteryDetailsWinning,"获奖号码："+item.order_info.winner_code)
                .setGone(R.id.itemLotteryDetailsWinning,false)
        }else{
            holder.setGone(R.id.itemLotteryDetailsWinning,true)
        }
        var itemView:ShadowLayout = holder.getView(R.id.winningLayout)
        // Only is_winner equal to 1 gives the won badge; 0 or any other value shows the not-won
        // colour and text.
        if(item.order_info.is_winner==1){
            itemView.setLayoutBackground(Color.parseColor("#488EEE"))
            holder.setText(R.id.winningTv,"已中奖")

        }else{
            itemView.setLayoutBackground(Color.parseColor("#E1E1E1"))
            holder.setText(R.id.winningTv,"未中奖")
        }


    }
}
