/*
 * Renders each product property as a titled group whose values sit in a nested, chip-wrapping
 * RecyclerView backed by AddCartChildDialogAdapter. A tap on a value makes it the only selected
 * value in its group, or clears it if it was already selected. The tap then notifies the
 * registered CallBackListener and redraws the group.
 */
package com.mibebex.newretail.store.dialog.adapter

import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.PropValueBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.mibebex.newretail.R

class AddCartDialogAdapter(layoutResId: Int = R.layout.item_add_cart_dialog, data: MutableList<PropValueBean> = mutableListOf()) :
    BaseQuickAdapter<PropValueBean, BaseViewHolder>(layoutResId, data) {
    private var callBackListener: CallBackListener? = null

    fun setCallBackListener(callBackListener: CallBackListener) {
        this.callBackListener = callBackListener
    }


    override fun convert(holder: BaseViewHolder, item: PropValueBean) {
        holder.setText(R.id.selectSpec, item.name)
        holder.getView<RecyclerView>(R.id.itemAddCartRV).apply {
            isNestedScrollingEnabled = false
            // A fresh layout manager and child adapter are built on every bind, so a recycled row
            // never keeps a previous group's values or listener.
            layoutManager = ChipsLayoutManager.newBuilder(this@AddCartDialogAdapter.context).build()
            val addCartChildDialogAdapter = AddCartChildDialogAdapter()
            adapter = addCartChildDialogAdapter
            addCartChildDialogAdapter.run {
                setList(item.propValueList)
                addChildClickViewIds(R.id.itemAddCartDialogLayout)
                // When isClickAllowed(300) returns false the tap is dropped and nothing changes.
                setOnItemChildClickListener { _, _, position ->
                    if (!CheckDoubleUtils.isClickAllowed(300))
                        return@setOnItemChildClickListener
                    // Example: with values [A, B, C] and B selected, tapping B sets all three to
                    // false, while tapping C leaves only C true. Other groups are untouched.
                    data.forEachIndexed { index, propValueChildBean ->
                        if (index == position) {
                            propValueChildBean.status = !propValueChildBean.status
                        } else {
                            propValueChildBean.status = false
                        }
                    }
                    // The listener gets an empty string, so it must re-read the status flags to
                    // learn the selection. It runs before the redraw.
                    callBackListener?.onListener("")
                    notifyDataSetChanged()
                }
            }
        }
    }

}
