/*
 * Holds a single code string and nothing else, as a data class.
 */
package com.gartetix.lib_base.bean

data class LuckDrawSuccessBean(
    val code: String
)
