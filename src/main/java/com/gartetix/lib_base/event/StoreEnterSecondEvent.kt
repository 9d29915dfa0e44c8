package com.gartetix.lib_base.event

/**
 * value is the tab of the store application to go to.
 */
data class StoreEnterSecondEvent(
    val value: Int = 0
)
