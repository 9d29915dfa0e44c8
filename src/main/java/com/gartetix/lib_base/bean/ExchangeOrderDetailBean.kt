/*
 * Holds an exchange order's detail as immutable data, grouping a delivery address, the ordered
 * goods lines and the order's amounts and status in one bean, with each part as a nested data
 * class.
 */
package com.gartetix.lib_base.bean

import java.util.ArrayList

/**
 * Only goods_info has a default, an empty list, so the address and order parts must always be
 * supplied.
 */
data class ExchangeOrderDetailBean(
    val extm_info: ExtmInfo,
    val goods_info: List<GoodsInfo> = ArrayList(),
    val order_info: OrderInfo
) {
    data class ExtmInfo(
        val address: String,
        val city_name: String,
        val consignee: String,
        val district_name: String,
        val mobile: String,
        val province_name: String
    )

    data class GoodsInfo(
        val goods_id: Int,
        val goods_images: String,
        val goods_name: String,
        val id: Int,
        val price: String,
        val quantity: Int,
        val spec_desc: String,
        val unit: String
    )

    /**
     * Money amounts are held as String rather than numbers, while add_time, expire_time and
     * payment_time are Long.
     */
    data class OrderInfo(
        val add_time: Long,
        val bath_order_sn: String,
        val delivery_time: Int,
        val discount_amount: String,
        val expire_time: Long,
        val goods_amount: String,
        val logistics_name: String,
        val logistics_no: String,
        val order_amount: String,
        val order_id: Int,
        val order_sn: String,
        val payment_amount: String,
        val payment_name: String,
        val payment_time: Long,
        val remark: String,
        val shipping_amount: String,
        val status: String,
        val status_str: String
    )
}
