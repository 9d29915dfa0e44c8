/*
 * Renders the cart as one row per store, each holding a nested list of that store's goods built by
 * CartChildAdapter. Tapping a goods checkbox flips that good's flag, recomputes the store's flag
 * from all its goods, reports through listener whether every store is checked, and rebinds the
 * row. Quantity changes from the child list and taps on a good's size area go out through
 * modifiedListener as CartChildModified values that carry the store row's position. Tapping a good
 * opens its details screen.
 */
package com.mibebex.newretail.cart.adapter

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.CartIndexBean
import com.gartetix.lib_base.callback.CallBackListener
import com.gartetix.lib_base.utils.CheckDoubleUtils
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.CartChildModified
import com.mibebex.newretail.R
import com.mibebex.newretail.store.activity.GoodsDetailsActivity

class CartAdapter(
    layoutResId: Int = R.layout.item_cart,
    data: MutableList<CartIndexBean.Good> = mutableListOf()
) : BaseQuickAdapter<CartIndexBean.Good, BaseViewHolder>(layoutResId, data) {

    /**
     * Receives a Boolean after each goods checkbox tap, true only when every store row's check
     * flag is set.
     */
    var listener: CallBackListener? = null
    /**
     * Receives CartChildModified values, both quantity changes forwarded from the child list and
     * size taps from this adapter.
     */
    var modifiedListener: CallBackListener? = null

    override fun convert(holder: BaseViewHolder, item: CartIndexBean.Good) {
        GlideUtil.load(
            context,
            item.logo,
            holder.getView<ImageView>(R.id.itemCartStoreLogo)
        )
        holder.setText(R.id.itemCartStoreName, item.store_name)
        if (item.check) {
            holder.setImageResource(R.id.itemCartStoreCheckBox, R.drawable.public_pitch)
        } else {
            holder.setImageResource(R.id.itemCartStoreCheckBox, R.drawable.public_pitchno)
        }
        val rv = holder.getView<RecyclerView>(R.id.itemCartRv)
        // Change animations are off so the notifyItemChanged calls below redraw rows without a
        // cross-fade; the cast assumes the RecyclerView keeps a SimpleItemAnimator.
        val itemAnimator = rv.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = LinearLayoutManager(context)
        // Every bind builds a fresh child adapter from item.goods, so rebinding the store row
        // resets the nested list to the current flags.
        val childAdapter = CartChildAdapter()
        rv.adapter = childAdapter
        childAdapter.setList(item.goods)
        // Forward child changes with the store row's position filled in
        childAdapter.modifiedListener = object : CallBackListener {
            override fun onListener(result: Any) {
                if (result is CartChildModified) {
                    // layoutPosition is read when the change fires, not at bind time, so it
                    // follows the row if it has moved.
                    result.position = holder.layoutPosition
                    modifiedListener?.onListener(result)
                }
            }
        }
        childAdapter.addChildClickViewIds(R.id.itemCartGoodsCheckBox, R.id.itemCartGoodsSize)
        childAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!CheckDoubleUtils.isClickAllowed(200)) return@setOnItemChildClickListener
            val goodsItem = childAdapter.data[position]
            when (view.id) {
                R.id.itemCartGoodsCheckBox -> {
                    childAdapter.data[position].check = !goodsItem.check
                    // Example: a store with three goods, two of them checked; checking the third
                    // makes all true, so the store icon switches to the checked drawable.
                    val storeChecked = item.goods.all { it.check }
                    item.check = storeChecked
                    if (storeChecked) {
                        holder.setImageResource(R.id.itemCartStoreCheckBox, R.drawable.public_pitch)
                    } else {
                        holder.setImageResource(
                            R.id.itemCartStoreCheckBox,
                            R.drawable.public_pitchno
                        )
                    }
                    // data here is this adapter's store list, so the result covers the whole cart,
                    // not just this store.
                    val allChecked = data.all { it.check }
                    listener?.onListener(allChecked)
                    childAdapter.notifyItemChanged(position)
                    notifyItemChanged(holder.layoutPosition)
                }
                R.id.itemCartGoodsSize -> {
                    // Sends the good's current fields with leading code 2, the child position and
                    // the store row position; the quantity is not changed here.
                    modifiedListener?.onListener(
                        CartChildModified(
                            2,
                            goodsItem.cart_id,
                            goodsItem.goods_id,
                            goodsItem.spec_idx,
                            goodsItem.spec_desc,
                            goodsItem.price,
                            goodsItem.goods_images,
                            goodsItem.quantity,
                            position,
                            holder.layoutPosition
                        )
                    )
                }
            }
        }
        // Opens the goods details screen keyed by goods_id; the context must be a BaseActivity or
        // the cast throws ClassCastException.
        childAdapter.setOnItemClickListener { adapter, view, position ->
            if (CheckDoubleUtils.isClickAllowed(200)) {
                val goodsItem = childAdapter.data[position]
                val bundle = Bundle()
                bundle.putInt("goods_id", goodsItem.goods_id)
                (context as BaseActivity).startActivity(GoodsDetailsActivity::class.java, bundle)
            }
        }
    }
}
