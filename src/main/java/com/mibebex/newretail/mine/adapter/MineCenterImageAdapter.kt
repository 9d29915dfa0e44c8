/*
 * Banner adapter whose items are Int values, one per page. Each page inflates item_home_banner,
 * and its Int is passed unchanged to GlideUtil.load for the bannerIv image.
 */
package com.mibebex.newretail.mine.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 *     desc   : 轮播图适配器
 */
class MineCenterImageAdapter(var mContent: Context, imageUrls: MutableList<Int>) : BannerAdapter<Int, MineCenterImageAdapter.ImageHolder>(imageUrls) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = BannerUtils.getView(parent, R.layout.item_home_banner)
        return ImageHolder(view)
    }

    /**
     * position and size are not used, because each page depends only on its own value.
     */
    override fun onBindView(holder: ImageHolder, data: Int, position: Int, size: Int) {
        GlideUtil.load(mContent,data,holder.imageView)
    }

    /**
     * Caches the single image view so binding does not repeat the findViewById lookup.
     */
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.bannerIv)
    }

}
