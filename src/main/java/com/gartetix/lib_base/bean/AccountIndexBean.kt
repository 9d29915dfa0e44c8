package com.gartetix.lib_base.bean

import java.io.Serializable

/**
 * Serializable, because the balance screen hands it on to the withdraw screen in a Bundle.
 */
data class AccountIndexBean(
    val total: Item,
    val today: Item,
    val withdraw_tips: String,
    val min: Double
) : Serializable {
    data class Item(
        val text: String,
        val value: String
    ) : Serializable
}
