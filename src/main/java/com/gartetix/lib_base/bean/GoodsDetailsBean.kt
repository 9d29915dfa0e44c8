/*
 * Holds the detail data for one goods item, with its store, attributes and spec options, in nested
 * data classes. Each class declared here implements Serializable, which Java serialization
 * requires of every object it writes in the graph.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

/**
 * When called from Kotlin, only the list parameters may be left out, and they then start as empty
 * lists; every other parameter must be given.
 */
data  class GoodsDetailsBean (
    var goods_id: String,
    var goods_name: String,
    var commission_id : String,
    var goods_images: List<String> = ArrayList(),
    var market: String,
    var commission: String,
    var commission_ratio: String,
    var price: String,
    var stock: Int,
    var desc_images: List<String> = ArrayList(),
    var sale: Int,
    var is_deleted: Int,
    var description: String,
    var unit: String,
    var attribute: List<Attribute>  = ArrayList(),
    var shipping: String,
    var collect: Int,
    var spec: Spec,
    var store: GoodsDetailsStoreBean,
    var orderSubmit: OrderSubmitBean

) : Serializable {
    data class Attribute(
        var name: String,
        var text : String) : Serializable

    data class GoodsDetailsStoreBean(
        var goods: String,
        var logo: String,
        var sale: Int,
        var store_id: String,
        var store_name: String) : Serializable

    /**
     * Every parameter here except type has a default.
     */
    data class Spec(
        var map: Map<String, DetailsMapData> = HashMap(),
        var prop: List<Prop> = ArrayList(),
        var type: String
    ) : Serializable

    data class Prop(
        var images: List<String> = ArrayList(),
        var name: String,
        var value: Map<String, String> = HashMap()
    ) : Serializable

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
     * class.
     */
    data class DetailsMapData (
        var market: String="",
        var images: String ="",
        var price: String="",
        var sale: String="",
        var stock: Int=0,
    ):Serializable
}
