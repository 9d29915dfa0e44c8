/*
 * Binds one good in a store's nested cart list: its checkbox icon, image, name, spec text, price
 * and an AmountView for quantity. When the amount changes it sends a CartChildModified, with
 * leading code 1 and the new amount, to modifiedListener, which CartAdapter fills in with the
 * store row position and forwards.
 */
package com.mibebex.newretail.cart.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.bean.CartIndexBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.GlideUtil
import com.gartetix.lib_base.view.AmountView
import com.mibebex.newretail.CartChildModified
import com.mibebex.newretail.R

class CartChildAdapter(
    layoutResId: Int = R.layout.item_cart_child,
    data: MutableList<CartIndexBean.GoodX> = mutableListOf()
) : BaseQuickAdapter<CartIndexBean.GoodX, BaseViewHolder>(layoutResId, data) {

    var modifiedListener: CallBackListener?=null

    override fun convert(holder: BaseViewHolder, item: CartIndexBean.GoodX) {
        if (item.check) {
            holder.setImageResource(R.id.itemCartGoodsCheckBox, R.drawable.public_pitch)
        } else {
            holder.setImageResource(R.id.itemCartGoodsCheckBox, R.drawable.public_pitchno)
        }
        // The size area's visibility is set twice; the later setGone on spec_desc at the end of
        // the chain is the one that holds.
        holder.setGone(R.id.itemCartGoodsSize, item.spec_idx.isNullOrEmpty())
        GlideUtil.load(
            context,
            item.goods_images,
            holder.getView<ImageView>(R.id.itemCartGoodsImages)
        )
        holder.setText(R.id.itemCartGoodsName, item.goods_name)
            .setText(R.id.itemCartGoodsSizeTv, item.spec_desc)
            .setText(R.id.itemCartGoodsPrice, item.price)
            .setGone(R.id.itemCartGoodsSize, item.spec_desc.isNullOrEmpty())
        val view = holder.getView<AmountView>(R.id.cartModified)
        view.setAmountNum(item.quantity)
        // n is the new amount; item is the one captured at bind time, and layoutPosition is read
        // when the change fires.
        view.setOnAmountChangeListener { _, _, n ->
            modifiedListener?.onListener(
                CartChildModified(
                    1,
                    item.cart_id,
                    item.goods_id,
                    item.spec_idx,
                    item.spec_desc,
                    item.price,
                    item.goods_images,
                    n,
                    holder.layoutPosition
                )
            )
        }
    }
}
