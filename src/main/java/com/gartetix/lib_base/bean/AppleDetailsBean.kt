/*
 * A has flag plus a list of records, each with a timestamp, text and type.
 */
package com.gartetix.lib_base.bean

data class AppleDetailsBean(
        val `data`: List<Data> = arrayListOf(),
        val has: Boolean
) {
    data class Data(
            val add_time: Long,
            val desc: String,
            val fruit: String,
            val type: Int
    )
}
