package com.gartetix.lib_base.utils.photoAlbumSelector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Compresses picked images to JPEG (quality 80, longest side at most 1920 px by halving) into the
 * cache directory, off the main thread. An image that cannot be read keeps its original file.
 */
class ImageFileCompressEngine : CompressFileEngine {

    override fun onStartCompress(
        context: Context,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener?
    ) {
        val appContext = context.applicationContext
        Thread {
            val results = source.map { uri -> sourceKey(uri) to compress(appContext, uri) }
            Handler(Looper.getMainLooper()).post {
                for ((src, compressPath) in results) {
                    call?.onCallback(src, compressPath)
                }
            }
        }.start()
    }

    /**
     * The selector built each Uri from the media's path and looks the answer up by that path.
     */
    private fun sourceKey(uri: Uri): String {
        return if (uri.scheme == "file") uri.path ?: uri.toString() else uri.toString()
    }

    private fun compress(context: Context, uri: Uri): String? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            var sampleSize = 1
            while (max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            } ?: return null
            val file = File(context.cacheDir, "compress_${System.nanoTime()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            bitmap.recycle()
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val MAX_SIDE = 1920
    }
}
