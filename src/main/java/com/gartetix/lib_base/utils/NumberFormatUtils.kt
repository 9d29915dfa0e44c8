package com.gartetix.lib_base.utils

import java.math.BigDecimal
import java.math.RoundingMode

object NumberFormatUtils {

    /**
     * Counts from 10000 on are shown in 万 with one decimal, e.g. "12345" gives "1.2万"; smaller
     * numbers and text that is no number are returned as given.
     */
    fun formatBigNum(num: String): String {
        val value = num.toBigDecimalOrNull() ?: return num
        if (value < BigDecimal(10000)) {
            return num
        }
        return value.divide(BigDecimal(10000), 1, RoundingMode.DOWN).toPlainString() + "万"
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05"; hours may exceed 24.
     */
    fun getTimeStr(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, secs)
    }
}
