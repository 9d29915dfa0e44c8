package com.gartetix.lib_base.view

/**
 * Called by PassWordEditTextView once all of its digits are entered.
 */
interface OnInputListener {
    fun onInputFinished(content: String)
}
