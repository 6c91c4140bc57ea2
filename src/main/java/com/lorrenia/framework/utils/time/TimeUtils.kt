package com.lorrenia.framework.utils.time

import java.util.Calendar

/**
 * Time arithmetic.
 */
object TimeUtils {

    /** Whether two instants (ms since the epoch) fall on the same day of the local calendar. */
    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /** Whole seconds in [ms] (rounded down). */
    @JvmStatic
    fun msToSeconds(ms: Long): Long = ms / 1000
}
