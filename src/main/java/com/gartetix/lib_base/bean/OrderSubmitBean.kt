package com.gartetix.lib_base.bean

import java.io.Serializable

/**
 * 提交下单
 */
data class OrderSubmitBean(
    var quantity: Int = 1,
    var key: String = "",
    var name: String = "",
    var images: String = "",
    var price: String = "",
) : Serializable
