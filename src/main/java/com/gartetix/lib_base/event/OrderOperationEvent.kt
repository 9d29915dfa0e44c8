package com.gartetix.lib_base.event

/**
 * value: 1 delete, 2 cancel, 3 confirm receipt, 4 paid (order_id 0).
 */
data class OrderOperationEvent(
    val value: Int = 0,
    val order_id: Int = 0
)
