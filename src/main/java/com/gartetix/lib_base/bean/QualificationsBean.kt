/*
 * Holds a bond value plus a service range given as max and min strings.
 */
package com.gartetix.lib_base.bean

data class QualificationsBean(
    val bond: String,
    val service: Service
) {
    data class Service(
        val max: String,
        val min: String
    )
}
