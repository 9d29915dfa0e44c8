/*
 * Holds a list of refund entries, each grouping the goods, refund, store and order parts of one
 * record, together with a has flag.
 */
package com.gartetix.lib_base.bean

data class MyOrderRefundBean(
        val `data`: List<Data> = ArrayList(),
        val has: Boolean
) {
    data class Data(
            val goods: Goods,
            val refund: Refund,
            val store: Store,
            val order: Order
    )

    data class Order(
            val order_sn: String
    )

    data class Goods(
            val goods_amount: String,
            val goods_id: Int,
            val goods_images: String,
            val goods_name: String,
            val spec: String,
            val quantity: Int,
            val price: String
    )

    data class Refund(
            val add_time: Long,
            val id: Int,
            val refund_id: Int,
            var status: Int,
            var status_str: String
    )

    data class Store(
            val logo: String,
            val store_id: Int,
            val store_name: String
    )
}
