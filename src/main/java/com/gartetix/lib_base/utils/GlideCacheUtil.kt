package com.gartetix.lib_base.utils

import android.content.Context
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import java.io.File

/**
 * Size of Glide's disk cache.
 */
class GlideCacheUtil private constructor() {

    companion object {
        private val sInstance by lazy { GlideCacheUtil() }

        fun getInstance(): GlideCacheUtil = sInstance
    }

    /**
     * Bytes in Glide's disk cache directory; it walks the files, so call it off the main thread.
     */
    fun getCacheSize(context: Context): Long {
        val dir = File(context.cacheDir, InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR)
        return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }
}
