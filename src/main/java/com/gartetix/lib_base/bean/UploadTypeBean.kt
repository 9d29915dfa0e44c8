package com.gartetix.lib_base.bean

/**
 * type "local" means images are uploaded to this server.
 */
data class UploadTypeBean(
    val type: String
)
