/*
 * Event pairing an integer value with an amount string; defaults are zero and empty.
 */
package com.gartetix.lib_base.event

data class StoreEnterThirdlyEvent(
    var value: Int = 0,
    var money: String = "",//金额
)
