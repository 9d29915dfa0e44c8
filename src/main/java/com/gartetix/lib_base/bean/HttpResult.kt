package com.gartetix.lib_base.bean

/**
 * Every answer of the server: code 1000 is success and carries retval; other codes carry msg.
 */
data class HttpResult<T>(
    val code: Int,
    val msg: String,
    val retval: T?
)
