/*
 * Holds a list of exchange orders in which each Data entry pairs its GoodsInfo lines with one
 * OrderInfo; only position and status are var and can change after construction.
 */
package com.gartetix.lib_base.bean

/**
 * data falls back to an empty list when omitted, but has has no default and must always be given.
 */
data class MyExchangeOrderBean(
    val `data`: List<Data> = ArrayList(),
    val has: Boolean
) {
    data class Data(
        val goods_info: List<GoodsInfo> = ArrayList(),
        val order_info: OrderInfo,
        var position: Int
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

    /**
     * No field here has a default, so each must be supplied; amounts are kept as String while
     * add_time and expire_time are Long.
     */
    data class OrderInfo(
        val add_time: Long,
        val bath_order_sn: String,
        val discount_amount: String,
        val goods_amount: String,
        val order_amount: String,
        val order_id: Int,
        val order_sn: String,
        val payment_amount: String,
        val points_amount: String,
        val quantity: Int,
        var status: String,
        val status_str: String,
        val expire_time: Long,
    )
}
