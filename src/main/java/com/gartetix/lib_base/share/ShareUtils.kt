/*
 * Shares a bitmap, a video link, plain text or a web link to one social platform through the share
 * SDK's ShareAction builder. Each public method wraps its input in the matching media object and
 * sets the platform and listener on the builder. It then calls share() last, which starts the
 * share from the given activity. Every callback reaches a listener whose methods do nothing, so
 * callers never learn the outcome.
 */
package com.gartetix.lib_base.share

import android.app.Activity
import android.graphics.Bitmap

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMVideo
import com.umeng.socialize.media.UMWeb

class ShareUtils {
    companion object {
        /**
         * This is a getter, not a stored field, so each read builds a new listener object. Its
         * four callbacks have empty bodies, so start, success, error and cancel all pass silently.
         */
        private val umShareListener: UMShareListener
            get() {
                return object : UMShareListener {
                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                    override fun onResult(platform: SHARE_MEDIA?) {
                    }

                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                    }
                };
            }

        fun share(activity: Activity?, mShareMedia: SHARE_MEDIA?, bitmap: Bitmap?) {
            val image = UMImage(activity, bitmap)
            // The image is set as its own thumbnail, so the preview uses the same bitmap.
            image.setThumb(image)
            ShareAction(activity)
                .setPlatform(mShareMedia)
                .withMedia(image)
                .setCallback(umShareListener).share();
        }

        fun shareVideo(
            activity: Activity?, mShareMedia: SHARE_MEDIA?,
            title: String?,
            description: String?,
            thumbUrl: String?,
            videoUrl: String?
        ) {
            val video = UMVideo(videoUrl)
            // Here the thumbnail is built from a URL string, while share and shareWeb build theirs
            // from a Bitmap.
            val image = UMImage(activity, thumbUrl)
            video.setTitle(title) //视频的标题
            video.setThumb(image) //视频的缩略图
            video.description = description //视频的描述
            ShareAction(activity)
                .setPlatform(mShareMedia)
                .withMedia(video)
                .setCallback(umShareListener).share();
        }

        fun share(activity: Activity?, mShareMedia: SHARE_MEDIA?, content: String?) {
            ShareAction(activity)
                .setPlatform(mShareMedia)
                .withText(content)
                .setCallback(umShareListener).share();
        }

        fun shareWeb(
            activity: Activity?,
            mShareMedia: SHARE_MEDIA?,
            url: String?,
            title: String?,
            description: String?,
            thumb: Bitmap?
        ) {
            ShareAction(activity)
                .setPlatform(mShareMedia)
                .withMedia(
                    shareWeb(activity, url, title, description, thumb)
                )
                .setCallback(umShareListener).share();
        }

        /**
         * This private overload is chosen by its five-argument signature. It only builds the
         * UMWeb, with the link as its content plus title, description and bitmap thumbnail, and
         * does not share it.
         */
        private fun shareWeb(
            activity: Activity?,
            content: String?,
            title: String?,
            description: String?,
            thumb: Bitmap?
        ): UMWeb? {
            val image = UMImage(activity, thumb)
            val web = UMWeb(content)
            web.setTitle(title)
            web.description = description
            web.setThumb(image)
            return web
        }
    }

}
