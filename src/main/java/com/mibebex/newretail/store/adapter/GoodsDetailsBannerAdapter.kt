/*
 * Feeds image URLs into a banner carousel. For each page it inflates the banner item layout into
 * an ImageHolder, then loads that page's URL into the holder's image view with Glide, using the
 * context passed in at construction.
 */
package com.mibebex.newretail.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class GoodsDetailsBannerAdapter constructor(
    var mContent: Context,
    imageUrls: List<String>
) : BannerAdapter<String, GoodsDetailsBannerAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): ImageHolder {
        return ImageHolder(
            BannerUtils.getView(
                parent,
                R.layout.item_goods_details_banner
            )
        )
    }

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        GlideUtil.load(mContent,data,holder.imageView)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.itemGoodsDetailsBannerIv) as ImageView

    }

}
