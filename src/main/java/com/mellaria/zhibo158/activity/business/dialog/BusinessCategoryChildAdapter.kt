/*
 * Binds second-level business category rows for the dialog list. Each row shows the child's
 * cate_name and a checked or unchecked icon, chosen from the item's check flag.
 */
package com.mellaria.zhibo158.activity.business.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.mibebex.newretail.R

/**
 * 2级分类adapter
 */
class BusinessCategoryChildAdapter(
    layoutResId: Int = R.layout.item_dialog_business_category_child,
    data: MutableList<BusinessCategoryBean.BusinessCategoryChildBean> = mutableListOf()
) : BaseQuickAdapter<BusinessCategoryBean.BusinessCategoryChildBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: BusinessCategoryBean.BusinessCategoryChildBean) {
        item.run {
            holder.setText(R.id.itemExpandableTv, cate_name)
            // The icon is set in both branches because recycled view holders would otherwise keep
            // the previous row's checked state.
            if (check) {
                holder.setImageResource(R.id.itemExpandableCheckIv, R.drawable.public_pitch)
            } else {
                holder.setImageResource(R.id.itemExpandableCheckIv, R.drawable.public_pitchno)
            }
        }
    }
}
