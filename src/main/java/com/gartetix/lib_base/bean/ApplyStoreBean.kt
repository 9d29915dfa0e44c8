/*
 * Wraps one store with its name, numeric type and status codes, and a status notice text.
 */
package com.gartetix.lib_base.bean

data class ApplyStoreBean(
        val store: Store
) {
    data class Store(
            val company_type: Int,
            val status: Int,
            val store_name: String,
            val store_type: Int,
            val status_notice: String
    )
}
