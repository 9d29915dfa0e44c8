@file:JvmName("ViewClickTime")

package com.gartetix.lib_base.utils

import android.view.View

// The same value as the property lastClickTime, in the call forms some callers use. The property
// accessors have the same JVM signatures, so these live in another file class; the receiver and
// the plain forms differ only in Kotlin and get their own JVM names.

@JvmName("getLastClickTimeOf")
fun <T : View> T.getLastClickTime(): Long = lastClickTime

@JvmName("setLastClickTimeOf")
fun <T : View> T.setLastClickTime(time: Long) {
    lastClickTime = time
}

fun getLastClickTime(view: View): Long = view.lastClickTime

fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}
