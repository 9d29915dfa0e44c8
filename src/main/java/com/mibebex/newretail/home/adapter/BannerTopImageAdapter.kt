/*
 * Uses the same page setup as the other banner adapters, but over a read-only List of banner
 * entries. onCreateHolder inflates item_home_banner, and onBindView loads each entry's images
 * field into bannerIv through GlideUtil with the constructor's Context.
 */
package com.mibebex.newretail.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gartetix.lib_base.bean.IndexIndexBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class BannerTopImageAdapter(var mContent: Context, imageUrls: List<IndexIndexBean.Banner>) :
    BannerAdapter<IndexIndexBean.Banner,
            BannerTopImageAdapter.ImageHolder>(imageUrls) {

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.bannerIv)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = BannerUtils.getView(parent, R.layout.item_home_banner)
        return ImageHolder(view)
    }

    override fun onBindView(
        holder: ImageHolder,
        data: IndexIndexBean.Banner,
        position: Int,
        size: Int
    ) {
        // Only images is read from the entry, so the banner's other fields do not affect the page.
        GlideUtil.load(mContent, data.images, holder.imageView)
    }

}
