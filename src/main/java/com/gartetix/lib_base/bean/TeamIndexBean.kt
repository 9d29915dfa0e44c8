/*
 * Groups five team summary figures, each pairing a text with a value. The two time entries hold
 * their values as Long, while the three money entries hold theirs as String.
 */
package com.gartetix.lib_base.bean

data class TeamIndexBean(
    val end_time: EndTime,
    val finished_time: FinishedTime,
    val month_money: MonthMoney,
    val surplus_money: SurplusMoney,
    val total_money: TotalMoney
) {
    data class EndTime(
        val text: String,
        val value: Long
    )

    data class FinishedTime(
        val text: String,
        val value: Long
    )

    data class MonthMoney(
        val text: String,
        val value: String
    )

    data class SurplusMoney(
        val text: String,
        val value: String
    )

    data class TotalMoney(
        val text: String,
        val value: String
    )
}
