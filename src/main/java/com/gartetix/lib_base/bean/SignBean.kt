/*
 * Pairs a Long add_time with a date string that can be reassigned.
 */
package com.gartetix.lib_base.bean

data class SignBean(
    val add_time: Long,
    var date: String
)
