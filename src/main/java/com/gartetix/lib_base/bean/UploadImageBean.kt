package com.gartetix.lib_base.bean

/**
 * source_path is what gets sent back to the server; file_path is the full address for showing
 * the image.
 */
data class UploadImageBean(
    val source_path: String,
    val file_path: String
)
