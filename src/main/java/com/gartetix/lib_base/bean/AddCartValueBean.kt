/*
 * Values for one add-to-cart action; quantity is 1 when omitted.
 */
package com.gartetix.lib_base.bean

data class AddCartValueBean(
        var goods_id:Int,                       //商品ID
        var quantity:Int = 1,               //数量
        var spec_idx:String                      //规格索引
)
