/*
 * Opens a picker for images or videos, either as camera capture or as a gallery, and delivers the
 * chosen media to the caller's listener. Each public method first stores the activity in mContext
 * and clears it once forResult returns. getDefaultStyle runs in between and looks up strings,
 * colors and sizes through that context. The gallery style is built on the first gallery call and
 * kept in selectorStyle for every later call, image or video. The two gallery builders differ
 * mainly in media type, GIF handling, when compression is attached and a 60-second video filter.
 */
package com.gartetix.lib_base.utils.photoAlbumSelector

import android.app.Activity
import android.content.Context

import androidx.core.content.ContextCompat

import com.gartetix.lib_base.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil

class PictureSelectorUtils {
    companion object {
        /**
         * Cached gallery style. It stays null until the first gallery call and is reused
         * afterwards, so its texts and colors come from that first call's context.
         */
        private var selectorStyle: PictureSelectorStyle? = null
        /**
         * Holds the activity during a select call, cleared when the call returns;
         * getDefaultStyle reads it through !!.
         */
        private var mContext: Context? = null

        /**
         * maxNumber sets both the image and the video limit, and picks single mode only when it is
         * exactly 1. selectList pre-marks media already chosen, and gif allows GIFs in the
         * gallery. Camera mode ignores maxNumber, selectList and gif.
         */
        fun selectPhoto(
            activity: Activity,
            takePhoto: Boolean,
            maxNumber: Int,
            selectList: List<LocalMedia>?,
            listener: OnResultCallbackListener<LocalMedia>,
            gif : Boolean = false
        ) {
            // This must be set before getDefaultStyle runs, because that method reads mContext
            // with !! and would throw on null.
            mContext = activity
            if (takePhoto) {
                // The camera branch captures an image directly, with no custom style, crop skip
                // list or compress engine.
                PictureSelector.create(mContext)
                    .openCamera(SelectMimeType.ofImage())
                    .setVideoThumbnailListener(MeOnVideoThumbnailEventListener())
                    .setSandboxFileEngine(MeSandboxFileEngine())
                    .forResult(listener)
            } else {
                if (null == selectorStyle) {
                    selectorStyle = getDefaultStyle()
                }
                // The crop engine receives the context and style, but only its notSupportCrop list
                // reaches the builder, as the mime types for which cropping is skipped.
                val mImageFileCropEngine = ImageFileCropEngine()
                mImageFileCropEngine.setContext(mContext)
                mImageFileCropEngine.setSelectorStyle(selectorStyle)
                // All gallery options are chained on one builder. For example, maxNumber 1 gives
                // SINGLE mode, while 9 gives MULTIPLE with up to 9 images and 9 videos; any other
                // value, such as 0, also gives MULTIPLE.
                PictureSelector.create(mContext)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(selectorStyle)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSandboxFileEngine(MeSandboxFileEngine())
                    .isAutoVideoPlay(true)
                    .isLoopAutoVideoPlay(true)
                    .setSelectionMode(if (maxNumber == 1)
                        SelectModeConfig.SINGLE else
                        SelectModeConfig.MULTIPLE
                    )
                    .isDisplayTimeAxis(false)
                    .isPageStrategy(true)
                    .isOriginalControl(false)
                    .isDisplayCamera(true)
                    .isOpenClickSound(false)
                    .setSkipCropMimeType(*mImageFileCropEngine.notSupportCrop)
                    .isFastSlidingSelect(true)
                    .isWithSelectVideoImage(false)
                    .isPreviewFullScreenMode(false)
                    .isPreviewZoomEffect(false)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)
                    .isPreviewAudio(true)
                    .isMaxSelectEnabledMask(true)
                    .isDirectReturnSingle(true)
                    .setMaxSelectNum(maxNumber)
                    .setMaxVideoSelectNum(maxNumber)
                    .setRecyclerAnimationMode(-1)
                    .isGif(gif)
                    .isWebp(false)
                    .setSelectedData(selectList).let {
                        // GIFs are left uncompressed
                        if(!gif){
                            // The compress engine is the only conditional option, so it is applied
                            // inside let instead of inline.
                            it.setCompressEngine(ImageFileCompressEngine())
                        }
                        // let has to return the builder itself so that forResult can still be
                        // chained on it.
                        it
                    }
                    .forResult(listener)
            }
            // getDefaultStyle stored resolved strings and color ints in the style, not the
            // context, so clearing this leaves the cached style usable.
            mContext = null
        }


        /**
         * Follows the same flow as selectPhoto but for video. The gallery always attaches the
         * compress engine, hides GIFs and filters videos by a 60-second maximum.
         */
        fun selectVideo(
            activity: Activity,
            takePhoto: Boolean,
            maxNumber: Int,
            selectList: List<LocalMedia>?,
            listener: OnResultCallbackListener<LocalMedia>
        ) {
            mContext = activity

            if (takePhoto) {
                PictureSelector.create(mContext)
                    .openCamera(SelectMimeType.ofVideo())
                    .setVideoThumbnailListener(MeOnVideoThumbnailEventListener())
                    .setSandboxFileEngine(MeSandboxFileEngine())
                    .forResult(listener)
            } else {
                // The cache is shared with selectPhoto, so whichever gallery call runs first
                // builds the style.
                if (null == selectorStyle) {
                    selectorStyle = getDefaultStyle()
                }
                val mImageFileCropEngine = ImageFileCropEngine()
                mImageFileCropEngine.setContext(mContext)
                mImageFileCropEngine.setSelectorStyle(selectorStyle)
                PictureSelector.create(mContext)
                    .openGallery(SelectMimeType.ofVideo())
                    .setSelectorUIStyle(selectorStyle)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setCompressEngine(ImageFileCompressEngine())
                    .setSandboxFileEngine(MeSandboxFileEngine())
                    .isAutoVideoPlay(true)
                    .isLoopAutoVideoPlay(true)
                    .setSelectionMode(if (maxNumber == 1)
                        SelectModeConfig.SINGLE else
                        SelectModeConfig.MULTIPLE
                    )
                    .isDisplayTimeAxis(false)
                    .isPageStrategy(true)
                    .isOriginalControl(false)
                    .isDisplayCamera(true)
                    .isOpenClickSound(false)
                    .setSkipCropMimeType(*mImageFileCropEngine.notSupportCrop)
                    .isFastSlidingSelect(true)
                    .isWithSelectVideoImage(false)
                    .isPreviewFullScreenMode(false)
                    .isPreviewZoomEffect(false)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)
                    .isPreviewAudio(true)
                    .isMaxSelectEnabledMask(true)
                    .isDirectReturnSingle(true)
                    .setMaxSelectNum(maxNumber)
                    .setMaxVideoSelectNum(maxNumber)
                    .setFilterVideoMaxSecond(60)
                    .setRecyclerAnimationMode(-1)
                    .isGif(false)
                    .setSelectedData(selectList)
                    .forResult(listener)
            }
            // Cleared on both paths, camera and gallery, once forResult has returned.
            mContext = null
        }


        /**
         * Builds the gallery look from three parts: the list and select-button style, the title
         * bar and the bottom preview bar. It then joins them into one PictureSelectorStyle. Every
         * resource lookup goes through mContext!!, so this works only inside a select call.
         */
        private fun getDefaultStyle(): PictureSelectorStyle? {
            //设置选择小标的样式
            val selectMainStyle = SelectMainStyle()
            // Selected items show a number badge in the grid but not in preview.
            selectMainStyle.setSelectNumberStyle(true)
            selectMainStyle.setPreviewSelectNumberStyle(false)
            selectMainStyle.setPreviewDisplaySelectGallery(true)
            selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector)
            selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector)
            selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg)
            selectMainStyle.setSelectNormalTextColor(
                ContextCompat.getColor(
                    mContext!!, R.color.ps_color_53575e
                )
            )
            selectMainStyle.setSelectNormalText(mContext!!.getString(R.string.ps_send))
            selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg)
            // The 52 dp item size is converted to pixels for the current screen, giving about 156
            // px at density 3.0.
            selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(mContext!!, 52f))
            selectMainStyle.setPreviewSelectText(mContext!!.getString(R.string.ps_select))
            selectMainStyle.setPreviewSelectTextSize(14)
            selectMainStyle.setPreviewSelectTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.ps_color_white
                )
            )
            selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(mContext!!, 6f))
            selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg)
            selectMainStyle.setSelectText(mContext!!.getString(R.string.ps_send_num))
            selectMainStyle.setSelectTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.ps_color_white
                )
            )
            selectMainStyle.setMainListBackgroundColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.ps_color_black
                )
            )
            selectMainStyle.setCompleteSelectRelativeTop(true)
            selectMainStyle.setPreviewSelectRelativeBottom(true)
            selectMainStyle.setAdapterItemIncludeEdge(false)

            val titleBarStyle = TitleBarStyle()
            // The title bar has no cancel button and places the album title on the left, with the
            // grey arrow drawable beside it.
            titleBarStyle.setHideCancelButton(true)
            titleBarStyle.setAlbumTitleRelativeLeft(true)
            titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg)
            titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow)
            titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back)

            val bottomNavBarStyle = BottomNavBarStyle()
            bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(
                ContextCompat.getColor(
                    mContext!!, R.color.ps_color_half_grey
                )
            )
            bottomNavBarStyle.setBottomPreviewNormalText(mContext!!.getString(R.string.ps_preview))
            bottomNavBarStyle.setBottomPreviewNormalTextColor(
                ContextCompat.getColor(
                    mContext!!, R.color.ps_color_9b
                )
            )
            bottomNavBarStyle.setBottomPreviewNormalTextSize(16)
            // The bottom bar shows its preview text in grey at size 16 when nothing is selected,
            // turns it white once items are selected, and shows no count tips.
            bottomNavBarStyle.setCompleteCountTips(false)
            bottomNavBarStyle.setBottomPreviewSelectText(mContext!!.getString(R.string.ps_preview_num))
            bottomNavBarStyle.setBottomPreviewSelectTextColor(
                ContextCompat.getColor(mContext!!, R.color.ps_color_white)
            )

            // The three parts are attached here, after each is fully configured, and the result is
            // returned for the caller to cache.
            val selectorStyle = PictureSelectorStyle()
            selectorStyle.titleBarStyle = titleBarStyle
            selectorStyle.bottomBarStyle = bottomNavBarStyle
            selectorStyle.selectMainStyle = selectMainStyle
            return selectorStyle
        }
    }
}
