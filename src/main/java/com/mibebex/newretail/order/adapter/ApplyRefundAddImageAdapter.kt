/*
 * Feeds a grid of picked refund images or videos, where the sentinel AppCommon.ADD_IMAGE stands
 * for the add tile. Callers set the limit and media type with setMaxOrVideo, then call
 * initAddImage to append the add tile while there is room. convert draws either the add tile or a
 * loaded thumbnail with its overlays.
 */
package com.mibebex.newretail.order.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R

class ApplyRefundAddImageAdapter(
    layoutResId: Int = R.layout.item_apply_refund_add_image,
    data: MutableList<String> = mutableListOf()
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    private var isShowDel = false
    private var max = 3
    private var isVideo = false

    /**
     * Only stores the flag and notifies nothing, so rows that are already bound change on their
     * next convert.
     */
    fun setShowDel(show: Boolean) {
        this.isShowDel = show
    }

    fun setMaxOrVideo(max: Int, isVideo: Boolean = false) {
        this.max = max
        this.isVideo = isVideo
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        if (item == AppCommon.ADD_IMAGE) {
            holder.setGone(R.id.addIv, false)
            if (isVideo) {
                holder.setImageResource(R.id.addIv, R.drawable.upload_video)
            } else {
                holder.setImageResource(R.id.addIv, R.drawable.my_icon_21)
            }
            holder.setGone(R.id.imageClose, true)
            holder.setGone(R.id.addVideoIv, true)
        } else {
            // Server-relative upload paths get the host prepended
            if (item.contains("uploads/images")) {
                GlideUtil.load(context, "https://retail.example" + item, holder.getView<ImageView>(R.id.addIv))
            } else if (item.contains("uploads/video")) {
                GlideUtil.load(context, "https://retail.example" + item, holder.getView<ImageView>(R.id.addIv))
            } else {
                GlideUtil.load(context, item, holder.getView<ImageView>(R.id.addIv))
            }
            holder.setGone(R.id.addVideoIv, !isVideo)
            // When isShowDel is true the close icon is gone, and when it is false the icon is
            // visible.
            holder.setGone(R.id.imageClose, isShowDel)
        }
    }

    /**
     * Appends the add tile when the list is empty, or when it holds fewer than max items and has
     * no tile yet. With max 3, two images become three items, while three images, or two images
     * plus a tile, add nothing.
     */
    fun initAddImage() {
        if (data.isNullOrEmpty()) {
            data.add(AppCommon.ADD_IMAGE)
            notifyItemInserted(data.size - 1)
        } else if (data.size < max) {
            val index = data.indexOfFirst { it == AppCommon.ADD_IMAGE }
            if (index == -1) {
                data.add(AppCommon.ADD_IMAGE)
                notifyItemInserted(data.size - 1)
            }
        }
    }

    fun getMax(): Int {
        return max
    }
}
