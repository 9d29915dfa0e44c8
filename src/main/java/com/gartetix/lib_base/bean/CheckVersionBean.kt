package com.gartetix.lib_base.bean

/**
 * news 1 means a newer version exists; force 0 lets the user close the update dialog.
 */
data class CheckVersionBean(
    val news: Int,
    val info: String,
    val version: String,
    val version_url: String,
    val force: Int
)
