/*
 * Wraps a list of per-member Data rows together with a has flag; data defaults to an empty mutable
 * list when the constructor is called without it.
 */
package com.gartetix.lib_base.bean

data class TeamSubBean(
    val data:MutableList<Data> = mutableListOf(),
    val has:Boolean
){
    data class Data(
        val add_time: Long,
        val logo: String,
        val nickname: String,
        val mobile: String,
        val user_id: Int,
        val is_finished: Int,
        val month_money: Double,
        val surplus_money: Double,
        val total_money: Double,
        val finished_time: Long,
        val end_time: Long,
    )
}
