/*
 * Pairs a user_id string with a token string, both declared non-null.
 */
package com.gartetix.lib_base.bean

data class LoginBean(
    val user_id: String,
    val token: String
)
