/*
 * Holds one lottery item: goods details, fruit counts kept as strings, and expiry, join, surplus
 * and win numbers.
 */
package com.gartetix.lib_base.bean

data class LuckDrawBean (
    val expire_time: Long,
    val fruit_number: String,
    val goods_images: String,
    val goods_desc: String,
    val goods_id: Int,
    val goods_name: String,
    val join_number: Double,
    val surplus_number: Int,
    val total_fruit_number: String,//总共奖励的果实数量
    val win_number: Int
)
