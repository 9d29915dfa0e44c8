package com.gartetix.lib_base.utils

import android.view.View
import android.widget.Checkable

/**
 * The time of a view's last accepted click, kept in the view's tags, so each view has its own.
 * The key is a fixed id above the framework's range, which setTag(key, value) requires.
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

/**
 * A click listener that ignores clicks coming within [time] ms of the last accepted one on this
 * view; Checkable views take every click.
 */
inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
