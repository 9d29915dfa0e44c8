package com.gartetix.lib_base.utils.photoAlbumSelector

import android.content.Context
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureSelectorStyle

/**
 * Crop settings for the gallery. Only the types that are never cropped are read: the selector is
 * given no crop engine.
 */
class ImageFileCropEngine {

    private var context: Context? = null
    private var selectorStyle: PictureSelectorStyle? = null

    val notSupportCrop: Array<String> = arrayOf(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setSelectorStyle(selectorStyle: PictureSelectorStyle?) {
        this.selectorStyle = selectorStyle
    }
}
