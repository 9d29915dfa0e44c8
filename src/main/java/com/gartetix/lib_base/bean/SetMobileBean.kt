/*
 * Wraps a single check_code string in a data class.
 */
package com.gartetix.lib_base.bean

data class SetMobileBean(
    val check_code: String
)
