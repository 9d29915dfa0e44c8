/*
 * Models a cart as store groups holding item lines, with check flags at both levels and price and
 * quantity on each line that can be changed in place.
 */
package com.gartetix.lib_base.bean

/**
 *  描述：购物车实体类
 */
data class CartIndexBean(
    val count: Int,
    val goods: MutableList<Good> = mutableListOf(),
    val has: Boolean
){
    /**
     * One store's group of cart lines, unchecked by default.
     */
    data class Good(
        val goods: MutableList<GoodX> = mutableListOf(),
        val logo: String,
        val store_id: Int,
        val store_name: String,
        var check: Boolean = false
    )

    /**
     * A single cart line; price and market are kept as strings.
     */
    data class GoodX(
        val cart_id: Int,
        val goods_id: Int,
        var goods_images: String,
        val goods_name: String,
        val market: String,
        var price: String,
        var quantity: Int,
        var spec_desc: String,
        val spec_idx: String,
        val stock: Int,
        val unit: String,
        var check: Boolean = false
    )
}
