package com.gartetix.lib_base.callback

/**
 * Hands any result back to the caller, which checks its type.
 */
interface CallBackListener {
    fun onListener(result: Any)
}
