/*
 * Holds an order summary as nested data classes: a delivery address, a balance, entries that each
 * group goods with shipping and store details, and order-wide statistics. Every nested type
 * implements Serializable, so the whole tree can go through Java serialization together.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

/**
 * The data list defaults to an empty ArrayList when the constructor is called without it.
 */
data class OrderIndexBean(
    val address: Address,
    val balance: Int,
    val data: List<Data> = arrayListOf(),
    val statistics: Statistics
) : Serializable {
    data class Address(
        val address_id: Int,
        val consignee: String,
        val merge_name: String,
        val mobile: String
    ):Serializable

    /**
     * Ties one store to its goods and its shipping choice; goods defaults to an empty list when
     * omitted.
     */
    data class Data(
        val balance: Int,
        val goods: List<Good> = arrayListOf(),
        val shipping: Shipping,
        val store: StoreBean
    ):Serializable
    /**
     * All fields are var, so store details such as remarks can be changed after construction.
     */
    data class StoreBean(
         var logo:String,
         var store_id: String,
         var store_name: String,
         var remarks: String,
     ):Serializable

    data class Statistics(
        val delivery: Double,
        val discount: Double,
        val goods: Double,
        val payment: Double,
        val quantity: Int,
        val start: Int,
        val total: Double
    ):Serializable

    data class Good(
        val goods_id: Int,
        val goods_images: String,
        val goods_name: String,
        val is_out_stock: Int,
        val price: String,
        val quantity: Int,
        val spec_desc: String,
        val spec_idx: String,
        val stock: Int
    ):Serializable

    /**
     * remarks is mutable and defaults to an empty string when omitted.
     */
    data class Shipping(
        val amount: Double,
        val type: Int,
        var remarks: String = "",
    ):Serializable
}
