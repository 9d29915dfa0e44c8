package com.gartetix.lib_base.callback

/**
 * Hands a typed result back to the caller.
 */
interface CallBackDataListener<T> {
    fun onListener(result: T)
}
