package com.gartetix.lib_base.event

/**
 * The login is no longer valid: the token is cleared and the login screen opens.
 */
data class TokenFailureEvent(
    val value: String = ""
)
