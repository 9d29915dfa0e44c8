/*
 * Pairs a notice text with a URL string.
 */
package com.gartetix.lib_base.bean

data class Bond(
        val notice: String,
        val url: String
)
