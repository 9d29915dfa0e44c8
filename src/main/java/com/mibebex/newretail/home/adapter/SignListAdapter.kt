/*
 * Binds one calendar cell per day-number string, marks each day as signed or unsigned against a
 * list of signed dates, and highlights today's cell. setData(data, list) should run before rows
 * bind: it fills the month prefix, the signed list and today's date, then refreshes. The
 * one-argument setData changes only the prefix and does not refresh.
 */
package com.mibebex.newretail.home.adapter

import android.annotation.SuppressLint
import android.graphics.Color

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class SignListAdapter(
    layoutResId: Int = R.layout.item_sign,
    data: MutableList<String> = mutableListOf()
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    var mData = ""
    var mList = ArrayList<String>()
    var day = ""
    var today = ""

    fun setData(data: String) {
        mData = data
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: String, list: ArrayList<String>) {
        today = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
        mData = data
        mList = list
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val layout = holder.getView<ShadowLayout>(R.id.slLayout)
        // A "0" item is a blank cell: its layout is hidden, but the rest of the bind still runs.
        if (item == "0") {
            holder.setVisible(R.id.layout, false)
        } else {
            holder.setVisible(R.id.layout, true)
        }
        holder.setText(R.id.tvDay, item)
        // getItemPosition returns the first matching index, so repeated values such as several "0"
        // cells all share that index when compared with 7.
        holder.setGone(R.id.tvStatus, getItemPosition(item) < 7)
        // day takes the "yyyy-MM-dd" form of today and the entries in mList.
        day = mData + "-" + item.padStart(2, '0')

        if (mList.contains(day)) {
            holder.setText(R.id.tvStatus, "已签到")
            holder.setTextColor(R.id.tvStatus, Color.parseColor("#666666"))
        } else {
            holder.setText(R.id.tvStatus, "未签到")
            holder.setTextColor(R.id.tvStatus, Color.parseColor("#F15054"))
        }
        if (day == today) {
            holder.setTextColor(R.id.tvDay, Color.WHITE)
            layout.setLayoutBackground(Color.parseColor("#F15054"))
        } else {
            holder.setTextColor(R.id.tvDay, Color.BLACK)
            layout.setLayoutBackground(Color.WHITE)
        }
    }

}
