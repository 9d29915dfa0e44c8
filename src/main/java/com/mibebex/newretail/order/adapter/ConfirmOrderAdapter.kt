/*
 * Renders each group of an order being confirmed: an optional store header, a freight line, a
 * nested goods list through ConfirmChildOrderAdapter, and a remarks field. Typing in the field
 * writes straight back into the bound item, into store.remarks when a store exists and into
 * shipping.remarks otherwise, so the data list holds the remarks.
 */
package com.mibebex.newretail.order.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R

class ConfirmOrderAdapter(
    layoutResId: Int = R.layout.item_confirm_order,
    data: MutableList<OrderIndexBean.Data> = mutableListOf()
) : BaseQuickAdapter<OrderIndexBean.Data, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: OrderIndexBean.Data) {
        // A null store hides the whole header, and the remark is then kept on shipping instead.
        if (item.store == null) {
            holder.setGone(R.id.itemConfirmOrderStoreTop,true)
        } else {
            holder.setGone(R.id.itemConfirmOrderStoreTop,false)
            GlideUtil.load(
                context,
                item.store.logo,
                holder.getView<ImageView>(R.id.itemConfirmOrderStoreLogo)
            )
            holder.setText(R.id.itemConfirmOrderStoreName, item.store.store_name)
        }
        val shipping = item.shipping
        // Shipping type 1 shows a fixed label, and any other type shows the amount after a
        // currency sign, so amount 8 ends in ￥8.
        holder.setText(
            R.id.itemConfirmOrderStoreFreight, if (shipping.type == 1) {
                "包邮"
            } else {
                "运费￥${shipping.amount}"
            }
        )
        val rv = holder.getView<RecyclerView>(R.id.itemConfirmChildRv)
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(context)
        // A fresh child adapter is made on every bind, so a recycled row never keeps another
        // group's goods.
        val rvAdapter = ConfirmChildOrderAdapter()
        rv.adapter = rvAdapter
        rvAdapter.setList(item.goods)
        val storeRemarks = holder.getView<EditText>(R.id.itemConfirmOrderStoreRemarks)
        // Drop the watcher left on a recycled view before adding a new one, and show this
        // group's own remark
        val tag = storeRemarks.tag
        // The old watcher is removed first so that the setText below cannot fire it and overwrite
        // the previous item's remark with this group's text.
        if (tag is TextWatcher) {
            storeRemarks.removeTextChangedListener(tag)
        }
        storeRemarks.setText(if (item.store != null) item.store.remarks else item.shipping.remarks)
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                if (p0 == null || p0.isEmpty()) {
                    if (item.store != null) {
                        item.store.remarks = ""
                    } else {
                        item.shipping.remarks = ""
                    }
                } else {
                    if (item.store != null) {
                        item.store.remarks = p0.toString()
                    } else {
                        item.shipping.remarks = p0.toString()
                    }
                }
            }
        }
        // The watcher is added after setText, so the initial text is not written back; the tag
        // keeps the watcher for removal on the next bind.
        storeRemarks.addTextChangedListener(textWatcher)
        storeRemarks.tag = textWatcher
    }
}
