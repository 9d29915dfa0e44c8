/*
 * Turns a video path into a thumbnail file. Glide decodes a frame of the video as a Bitmap at 0.6
 * of the target size, and the custom target writes it to the cache directory. The callback then
 * receives the video path as key and the file path as value.
 */
package com.gartetix.lib_base.utils.photoAlbumSelector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener
import java.io.File
import java.io.FileOutputStream

/**
 * Makes a JPEG thumbnail of a recorded video in the cache directory; "" when there is none.
 */
class MeOnVideoThumbnailEventListener : OnVideoThumbnailEventListener {

    override fun onVideoThumbnail(
        context: Context,
        videoPath: String,
        call: OnKeyValueResultCallbackListener?
    ) {
        Glide.with(context).asBitmap().sizeMultiplier(0.6f).load(videoPath)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val file = File(context.cacheDir, "thumbnails_${System.currentTimeMillis()}.jpg")
                    // The frame is written at JPEG quality 60 inside Glide's callback, before the
                    // caller is told the path.
                    FileOutputStream(file).use { resource.compress(Bitmap.CompressFormat.JPEG, 60, it) }
                    call?.onCallback(videoPath, file.absolutePath)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    call?.onCallback(videoPath, "")
                }

                // Nothing to release here, because the bitmap is not kept after onResourceReady
                // has written it.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
