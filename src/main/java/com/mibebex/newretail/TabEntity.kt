/*
 * Supplies a title and icon to the tab layout through CustomTabEntity; the check flag is not read
 * here.
 */
package com.mibebex.newretail

import com.flyco.tablayout.listener.CustomTabEntity

data class TabEntity(val title: String, val icon: Int, var check: Boolean = false) : CustomTabEntity {

    /**
     * Returns 0, so no separate unselected icon is supplied.
     */
    override fun getTabUnselectedIcon(): Int {
        return 0
    }

    override fun getTabSelectedIcon(): Int {
        return icon
    }

    override fun getTabTitle(): String {
        return  title
    }
}
