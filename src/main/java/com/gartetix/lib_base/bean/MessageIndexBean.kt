/*
 * Models a page of messages; the page and each Data entry implement Serializable, so the whole
 * list can be Java-serialized together.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

data class MessageIndexBean(
    val data: MutableList<Data> = mutableListOf(),
    val has: Boolean
) : Serializable {
    data class Data(
        val add_time: Long,
        val content: String,
        val is_read: Int,
        val msg_id: Int,
        val title: String,
        val type: Int
    ) : Serializable
}
