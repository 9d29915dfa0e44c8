/*
 * Banner adapter that shows each invite poster and draws a QR code of qrCode on top of it.
 * onCreateHolder inflates item_invite_cover, onBindView starts a Glide load, and the QR bitmap is
 * built, sized and placed only after that image is ready. The size and position come from each
 * image's width and position fields, read as percentages of the poster view's layout-param width
 * and height.
 */
package com.mibebex.newretail.mine.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gartetix.lib_base.bean.InvitePicturBean
import com.gartetix.lib_base.utils.GlideUtil
import com.mibebex.newretail.R
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 *     desc   : 邀请图片轮播适配器
 */
class InviteAdapter(var mContent: Context, var qrCode: String = "", imageUrls: List<InvitePicturBean.Image>) :
    BannerAdapter<InvitePicturBean.Image, InviteAdapter.ImageHolder>(imageUrls) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = BannerUtils.getView(parent, R.layout.item_invite_cover)
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder, data: InvitePicturBean.Image, position: Int, size: Int) {

        // The QR step runs only in onResourceReady, so a failed load leaves the QR view as it was.
        // Both callbacks return false, so Glide still delivers the resource to the target itself.
        GlideUtil.load(mContent,data.images,holder.imageView,object : RequestListener<Any>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Any>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Any,
                model: Any?,
                target: Target<Any>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // These are the sizes declared in the layout params, not measured sizes.
                val width=holder.imageView.layoutParams.width
                val height=holder.imageView.layoutParams.height

                // Example: a width of 600 and data.width of 20 give a 120 px square code.
                val codeSize=width*data.width.toDouble()/100

                // The logo drawable is decoded again on every bind and passed to CodeUtils along
                // with the text and size.
                val bitmap = CodeUtils.createImage(qrCode, codeSize.toInt(), codeSize.toInt(),BitmapFactory.decodeResource(mContent.resources, R.drawable.logo))
                holder.qrCode.setImageBitmap(bitmap)

                // position holds two comma-separated percentages. For example, "10,70" on a 600 by
                // 900 poster gives a left margin of 60 and a top margin of 630. Any other number
                // of parts leaves the QR view where the layout put it.
                val list=data.position.split(",")
                if(list.size==2){
                    setViewMargin(holder.qrCode,(width*list[0].toFloat())/100,(height*list[1].toFloat())/100)
                }
                return false
            }

        })


    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.iv_img)
        var qrCode: ImageView = view.findViewById(R.id.iv_qr_code)
        var iv_imgLayout: RelativeLayout = view.findViewById(R.id.iv_imgLayout)
    }
    /**
     * Replaces the view's layout params with new WRAP_CONTENT RelativeLayout params. Any rules set
     * in XML are therefore dropped, and only the left and top margins place the view.
     */
    private fun setViewMargin(imageView: ImageView,left:Float,top:Float){
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(left.toInt(),top.toInt(),0,0)
        imageView.layoutParams=params
    }


}
