package com.gartetix.lib_base.utils

import android.content.Context
import java.io.File

/**
 * The app's cache: its size as text and clearing it.
 */
object CleanDataUtils {

    /**
     * Bytes as megabytes with two decimals, e.g. 1572864 gives "1.50MB"; from 1024 MB on in GB.
     */
    fun getFormatSize(size: Long): String {
        val megaByte = size / 1024.0 / 1024.0
        if (megaByte < 1024) {
            return String.format("%.2fMB", megaByte)
        }
        return String.format("%.2fGB", megaByte / 1024.0)
    }

    /**
     * Deletes the contents of the internal and external cache directories (Glide's disk cache
     * lives there too).
     */
    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
