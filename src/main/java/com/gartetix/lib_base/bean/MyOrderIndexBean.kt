/*
 * Models an order list response as a has flag plus a mutable list of entries, each joining one
 * order's header, its store and its goods lines; within entries only position and status are var,
 * so they can change after construction.
 */
package com.gartetix.lib_base.bean

//我的 - 我的订单 列表
data class MyOrderIndexBean(
    val has: Boolean,
    val data: MutableList<Data> = arrayListOf()
) {
    /**
     * Only goods_info has a default, an empty list; order_info, store_info and position must be
     * supplied.
     */
    data class Data(
        val goods_info: MutableList<GoodsInfo> = arrayListOf(),
        val order_info: OrderInfo,
        val store_info: StoreInfo,
        var position: Int
    )

    /**
     * Every amount field is held as a String, while add_time and expire_time are Long.
     */
    data class OrderInfo(
        val add_time: Long,
        val expire_time: Long,
        val bath_order_sn: String,
        val discount_amount: String,
        val goods_amount: String,
        val order_amount: String,
        val order_id: Int,
        val order_sn: String,
        val payment_amount: String,
        val points_amount: String,
        val quantity: Int,
        val source_type: String,
        var status: String,
        val status_str: String
    )

    data class StoreInfo(
        val logo: String,
        val store_id: Int,
        val store_name: String
    )

    data class GoodsInfo(
        val goods_id: Int,
        val goods_images: String,
        val goods_name: String,
        val price: String,
        val quantity: Int,
        val spec_idx: String,
        val spec_text: String,
        val unit: String
    )
}
