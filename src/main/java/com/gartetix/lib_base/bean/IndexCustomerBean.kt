/*
 * Immutable holder of customer contact strings: images, mobile and wechat.
 */
package com.gartetix.lib_base.bean

data class IndexCustomerBean(

        val images: String,

        val mobile: String,

        val wechat: String
)
