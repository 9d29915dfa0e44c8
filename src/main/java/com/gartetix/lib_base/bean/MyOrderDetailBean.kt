/*
 * Holds one order's details as data classes: a delivery address, a list of goods lines, order
 * amounts and timestamps, and store details, with each goods line also carrying its own store and
 * refund record. Every class implements java.io.Serializable, so the whole object graph can be
 * written with Java serialization; a nested type without it would make that fail with
 * NotSerializableException.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

/**
 * goods_info defaults to an empty mutable list when the constructor leaves it out.
 */
data class MyOrderDetailBean(
    val extm_info: ExtmInfo,
    val goods_info: MutableList<GoodsInfo> = mutableListOf(),
    val order_info: OrderInfo,
    val store_info: StoreInfo
): Serializable {


    data class ExtmInfo(
        val address: String,
        val city_name: String,
        val consignee: String,
        val district_name: String,
        val mobile: String,
        val province_name: String
    ): Serializable

    /**
     * Amounts are kept as String and the time fields as Long; nothing here parses them or does
     * arithmetic with them.
     */
    data class OrderInfo(
        val add_time: Long,
        val expire_time: Long,
        val bath_order_sn: String,
        val delivery_time: Long,
        val discount_amount: String,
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
        val source_str: String,
        val status: String,
        val status_str: String
    ): Serializable

    /**
     * store_info and refund are var, so they can be reassigned after construction; as constructor
     * properties they still count in equals, hashCode and copy.
     */
    data class GoodsInfo(
        val goods_id: Int,
        val goods_images: String,
        val goods_name: String,
        val id: Int,
        val price: String,
        val quantity: Int,
        val spec_desc: String,
        val unit: String,

        var store_info: StoreInfo,
        var refund: RefundInfo,
    ):  Serializable

    data class RefundInfo(
        var status: Int,
        var status_str: String,
        val add_time: Long,
        val id: Int,
    )  : Serializable
    data class StoreInfo(
        val logo: String,
        val mobile: String,
        val store_id: Int,
        val store_name: String
    ): Serializable
}
