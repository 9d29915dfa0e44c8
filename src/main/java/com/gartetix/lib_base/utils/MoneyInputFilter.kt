package com.gartetix.lib_base.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an EditText hold only an amount: digits with at most one point and two decimals.
 */
class MoneyInputFilter : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() +
                source.subSequence(start, end) +
                dest.subSequence(dend, dest.length)
        // null keeps the input, "" drops it
        return if (MONEY.matches(result)) null else ""
    }

    companion object {
        private val MONEY = Regex("^\\d*(\\.\\d{0,2})?$")

        fun getInputFilter(): Array<InputFilter> {
            return arrayOf(MoneyInputFilter())
        }
    }
}
