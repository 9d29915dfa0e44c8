/*
 * Holds a list of goods entries plus a has flag; data defaults to an empty list when omitted.
 */
package com.gartetix.lib_base.bean

data class CollectIndexBean(
    val data : List<Data> = arrayListOf(),
    val has : Boolean
) {
    /**
     * check is the only var here and starts false, so it can be changed after construction.
     */
    data class Data(
        val goods_id : Int,
        val goods_images : String,
        val goods_name : String,
        val market : String,
        val price : String,
        val sale : Int,
        val stock : Int,
        var check : Boolean = false
    )
}
