/*
 * Holds a tab's title, icon resource, optional class and position, defaulting to -1.
 */
package com.mibebex.newretail

data class MineTabEntity(val title: String, val icon: Int,var cls: Class<*>?, var position: Int = -1)
