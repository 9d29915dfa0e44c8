/*
 * Wraps a list of left messages, each with its content, reply, store name and times, plus a has
 * flag; both types are Serializable.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

data class LeavingIndexBean (
    val `data`: List<Data> = mutableListOf(),
    val has: Boolean
) : Serializable {
    data class Data(
        val add_time: Long,
        val back_time: Long,
        val back_content: String,
        val content: String,
        val leaving_id: Int,
        val store_name: String
    ) : Serializable
}
