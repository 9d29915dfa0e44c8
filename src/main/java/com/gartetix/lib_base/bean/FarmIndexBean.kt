/*
 * Immutable farm summary holder; fruit counts are strings, has_passwd an integer.
 */
package com.gartetix.lib_base.bean

data class FarmIndexBean(

    val fruit_number: String,

    val has_passwd: Int,

    val notice: String,

    val total_fruit_number: String
)
