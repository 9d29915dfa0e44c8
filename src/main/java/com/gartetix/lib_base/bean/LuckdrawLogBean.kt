/*
 * Models a page of draw order records: each Data entry pairs an OrderInfo with its GoodsInfo, and
 * data starts as an empty mutable list when a constructor call omits it.
 */
package com.gartetix.lib_base.bean

data class LuckdrawLogBean(
    val data: MutableList<Data> = mutableListOf(),
    val has: Boolean,
) {
    data class Data(
        val goods_info: GoodsInfo,
        val order_info: OrderInfo
    )

    data class OrderInfo(
        val add_time: Long,
        val code:String,
        val fruit_number:String,
        val is_winner: Int,
        val order_id: Int,
        val order_sn: String,
        val status: Int,
        val user_id: Int,
        val winner_code:String
    )

    data class GoodsInfo(
        val goods_images: String,
        val goods_name: String
    )
}
