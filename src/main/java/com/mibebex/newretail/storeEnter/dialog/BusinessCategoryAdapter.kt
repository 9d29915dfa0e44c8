/*
 * Binds one row per top-level business category: its name, a nested list of its children, and an
 * arrow icon and expandable section that follow the bean's toggle flag. Each bind builds a fresh
 * child adapter over item.child. Because of this, selection and open state live on the beans
 * rather than the adapters, and a rebind redraws them as they stand.
 */
package com.mibebex.newretail.storeEnter.dialog

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.view.ExpandableLayout
import com.mibebex.newretail.R
import com.mellaria.zhibo158.activity.business.dialog.BusinessCategoryChildAdapter

class BusinessCategoryAdapter(layoutResId: Int = R.layout.item_dialog_business_category,
                              data: MutableList<BusinessCategoryBean> = mutableListOf()) :
    BaseQuickAdapter<BusinessCategoryBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: BusinessCategoryBean) {
        holder.setText(R.id.expandableTv,item.cate_name)
        val expandableRv=holder.getView<RecyclerView>(R.id.expandableRv)
        // A new child adapter per bind; its click listener flips check on the child bean at that
        // position and redraws only that row, and this is the flag the dialog's confirm button
        // reads.
        val businessCategoryChildAdapter= BusinessCategoryChildAdapter()
        expandableRv.layoutManager=LinearLayoutManager(context)
        expandableRv.adapter=businessCategoryChildAdapter
        businessCategoryChildAdapter.setList(item.child)
        businessCategoryChildAdapter.setOnItemClickListener{_, _, position ->
            if (CheckDoubleUtils.isClickAllowed(200)){
                businessCategoryChildAdapter.data[position].check=!businessCategoryChildAdapter.data[position].check
                businessCategoryChildAdapter.notifyItemChanged(position)
            }
        }
        val expandableLayout=holder.getView<ExpandableLayout>(R.id.expandableLayout)
        // toggle is flipped by the dialog, which then rebinds this row; newly_icon_08 is shown for
        // an open section and newly_icon_07 for a closed one.
        if (item.toggle) {
            GlideUtil.load(context, R.drawable.newly_icon_08, holder.getView<ImageView>(R.id.expandableIv))
            expandableLayout.expand(false)
        }else{
            GlideUtil.load(context, R.drawable.newly_icon_07, holder.getView<ImageView>(R.id.expandableIv))
            expandableLayout.collapse(false)
        }
    }
}
