package com.gartetix.lib_base.utils

/**
 * Guards against double clicks with one timestamp shared by all views.
 */
object CheckDoubleUtils {

    private var lastClickTime = 0L

    /**
     * True when more than [time] ms have passed since the last accepted click: the click is
     * accepted and becomes the last one.
     */
    fun isClickAllowed(time: Long = 500): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time) {
            lastClickTime = currentTimeMillis
            return true
        }
        return false
    }
}
