package com.gartetix.lib_base.bean

/**
 * One page of balance or withdrawal records; has tells whether another page follows.
 */
data class AccountWdLogBean(
    val data: MutableList<Data> = mutableListOf(),
    val has: Boolean
) {
    /**
     * add_time is in seconds; status: 0 审核中, 1 通过, 2 已打款, 3 驳回.
     */
    data class Data(
        val title: String,
        val add_time: Long,
        val money: String,
        val back_remark: String?,
        val status: Int
    )
}
