/*
 * Holds one refund's detail in three nested data classes: the goods refunded, the refund record,
 * and the return address. Amounts and prices are kept as strings.
 */
package com.gartetix.lib_base.bean

data class RefundDetailBean(
    val goods: Goods,
    val refund: Refund,
    val refund_address: RefundAddress
) {
    data class RefundAddress(
        val consignee: String,
        val province_name: String,
        val city_name: String,
        val district_name: String,
        val detail: String,
        val zipcode: String,
        val mobile: String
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
        val back_images_list: List<String> = mutableListOf<String>(),
        val back_remark: String,
        val content: String,
        val images: List<String> = mutableListOf<String>(),
        val logistics_name: String,
        val logistics_no: String,
        val refund_money: String,
        val refund_sn: String,
        val remark: String,
        val status: Int,
        val status_str: String
    )
}
