package com.gartetix.lib_base.utils.photoAlbumSelector

import android.app.Activity
import android.text.TextUtils
import com.gartetix.lib_base.callback.CallBackDataListener
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

/**
 * Taking and picking photos through PictureSelectorUtils; cancelling calls back nothing.
 */
object PhotoSelectUtils {

    /**
     * Opens the camera and hands back the photo taken.
     */
    fun getTakePhotoPath(activity: Activity, listener: CallBackDataListener<LocalMedia>) {
        PictureSelectorUtils.selectPhoto(activity, true, 1, null,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        listener.onListener(result[0])
                    }
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Picks one photo from the album and hands back its file.
     */
    fun getSinglePhotoPath(activity: Activity, listener: CallBackDataListener<File>) {
        PictureSelectorUtils.selectPhoto(activity, false, 1, null,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        listener.onListener(getPath(result[0]))
                    }
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Picks up to [max] photos, starting from [selectList], and hands back the whole selection
     * (an ArrayList).
     */
    fun getMultiplePhotoPath(
        activity: Activity,
        max: Int,
        selectList: List<LocalMedia>?,
        listener: CallBackDataListener<List<LocalMedia>>
    ) {
        PictureSelectorUtils.selectPhoto(activity, false, max, selectList,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    listener.onListener(result)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * The file to upload: the compressed copy, else the sandbox copy, else the original.
     */
    fun getPath(media: LocalMedia): File {
        val path = when {
            media.isCompressed && !TextUtils.isEmpty(media.compressPath) -> media.compressPath
            !TextUtils.isEmpty(media.sandboxPath) -> media.sandboxPath
            !TextUtils.isEmpty(media.realPath) -> media.realPath
            else -> media.path
        }
        return File(path)
    }
}
