/*
 * Describes one cart line item: spec, price, image and amount, plus its list positions.
 */
package com.mibebex.newretail

data class CartChildModified(
    var category: Int = 1,
    var cart_id: Int,
    var goods_id: Int,
    var spec_idx: String,
    var spec_desc: String,
    var price: String,
    var images: String,
    var amount: Int = 1,
    var childPosition: Int = 0,
    var position: Int = 0
)
