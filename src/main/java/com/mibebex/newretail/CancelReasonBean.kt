/*
 * Holds one selectable cancel reason with a checked flag and an extra integer.
 */
package com.mibebex.newretail

data class CancelReasonBean(val content: String, var check: Boolean = false,var receive:Int = 0)
