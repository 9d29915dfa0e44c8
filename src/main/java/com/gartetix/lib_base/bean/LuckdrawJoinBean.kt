package com.gartetix.lib_base.bean

/**
 * The address entered in the lottery join dialog, not a server answer.
 */
data class LuckdrawJoinBean(
    val name: String,
    val phone: String,
    val address: String,
    val details: String,
    val area_id: String
)
