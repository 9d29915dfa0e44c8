package com.gartetix.lib_base.bean

/**
 * Two values entered in a dialog: courier name and tracking number, or invite code and apple count.
 */
data class CourierNoBean(
    val name: String,
    val number: String
)
