/*
 * Compares timestamps by calendar day, with the current time shifted eight hours ahead of UTC.
 */
package com.jalterel.mobiad.utils

import kotlin.math.floor

object DatetimeUtils {
    private const val MILLISECONDS_OF_A_DAY = 24 * 60 * 60 * 1000
    private const val UTC_8_TIME_OFFSET = 8 * 60 * 60 * 1000

    fun now(): Long {
        return System.currentTimeMillis() + UTC_8_TIME_OFFSET
    }

    private fun dayOfTimestamp(timestamp: Long): Int {
        // Counts whole days since the epoch, and floor puts negative values on the earlier day: -1
        // ms is day -1 and 86,400,000 ms is day 1.
        return floor(timestamp * 1.0 / MILLISECONDS_OF_A_DAY).toInt()
    }

    fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        return dayOfTimestamp(timestamp1) == dayOfTimestamp(timestamp2)
    }

    fun isSameDayAsToday(timestamp: Long): Boolean {
        return isSameDay(timestamp, now())
    }
}
