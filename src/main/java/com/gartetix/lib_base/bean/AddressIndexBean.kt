/*
 * One stored address with consignee, mobile, area and detail text; it implements Serializable.
 */
package com.gartetix.lib_base.bean

import java.io.Serializable

data class AddressIndexBean(
        val address: String,
        val address_id: Int,
        val area_id: Int,
        val consignee: String,
        val detail: String,
        var is_default : Int,
        val mobile: String
): Serializable
