/*
 * Holds a store's home page data: the store's profile and its list of categories, which defaults
 * to empty when omitted.
 */
package com.gartetix.lib_base.bean

/**
 * @Desc:  门店主页
 */
data class StoreIndexBean(
    val cate: List<Cate> = ArrayList(),
    val store: Store
) {
    /**
     * One category, identified by cate_id and named by cate_name.
     */
    data class Cate(
        val cate_id: Int,
        val cate_name: String
    )

    data class Store(
        val background: String,
        val mobile: String,
        val logo: String,
        val store_id: Int,
        val store_name: String,
        val total: Int
    )
}
