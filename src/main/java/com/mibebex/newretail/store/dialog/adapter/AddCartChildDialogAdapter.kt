/*
 * Binds one spec value per chip. The value's status flag picks the colours: white text on the
 * color_themes background when it is true, and black text on the color_f6 background when it is
 * false.
 */
package com.mibebex.newretail.store.dialog.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.PropValueBean
import com.mibebex.newretail.R
import com.lihang.ShadowLayout

class AddCartChildDialogAdapter(layoutResId: Int = R.layout.item_add_cart_child_dialog, data: MutableList<PropValueBean.PropValueChildBean> = mutableListOf()) :
    BaseQuickAdapter<PropValueBean.PropValueChildBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: PropValueBean.PropValueChildBean) {
        // Status is only read here. Toggling it and refreshing the list happen in the click
        // handler that AddCartDialogAdapter installs.
        holder.setText(R.id.itemAddCartDialogTV, item.value)
            .setTextColor(
                R.id.itemAddCartDialogTV,
                ContextCompat.getColor(context, if (item.status) R.color.color_white else R.color.color_black)
            )
            .getView<ShadowLayout>(R.id.itemAddCartDialogLayout)
            .setLayoutBackground(ContextCompat.getColor(context, if (item.status) R.color.color_themes else R.color.color_f6))
    }

}
