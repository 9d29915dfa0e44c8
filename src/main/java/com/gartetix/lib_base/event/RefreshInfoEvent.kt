/*
 * Event object carrying a single string value, empty by default.
 */
package com.gartetix.lib_base.event

data class RefreshInfoEvent(
    val value: String = ""
)
