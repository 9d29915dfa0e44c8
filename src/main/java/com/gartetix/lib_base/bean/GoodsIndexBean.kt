/*
 * Holds a goods list, defaulting to empty, with a has flag; each Data entry nests its store.
 */
package com.gartetix.lib_base.bean

data class GoodsIndexBean(
    val data: List<Data> = mutableListOf(),
    val has: Boolean
) {
    data class Data(
            val goods_id: Int,
            val goods_name: String,
            val main_images: String,
            val price: String,
            val sale: Int,
            val stock: Int,
            val store: GoodsStoreBean
    )

    /**
     * Its fields are var, so they stay mutable, unlike those of Data.
     */
    data class GoodsStoreBean(
            var logo: String,
            var store_id: String,
            var store_name: String
    )
}
