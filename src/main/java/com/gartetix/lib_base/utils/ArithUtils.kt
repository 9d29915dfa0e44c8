package com.gartetix.lib_base.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Exact decimal arithmetic for money.
 */
object ArithUtils {

    fun mul(v1: Double, v2: Double): Double {
        return BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).toDouble()
    }

    /**
     * The value rounded half up to two decimals, for comparing amounts.
     */
    fun getValue(v: Double): BigDecimal {
        return BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP)
    }
}
