package com.lorrenia.ktvlib.helper

import com.lorrenia.framework.utils.date.TimeFormatter

/**
 * The lengths that a room's gift challenge may run for, in seconds, as the challenge page offers
 * them by index.
 */
object ChallengeTimeUtils {
    @JvmField
    val times = longArrayOf(5 * 60L, 10 * 60L, 15 * 60L, 30 * 60L, 60 * 60L)

    /** The length at [index]; the middle one for an index out of range. */
    @JvmStatic
    fun getTime(index: Int): Long = times.getOrElse(index) { times[times.size / 2] }

    /** The index of [time], -1 when it is none of the offered lengths. */
    @JvmStatic
    fun getTimeIndex(time: Long): Int = times.indexOf(time)

    @JvmStatic
    fun getTimeText(index: Int): String = TimeFormatter.formatDuration(getTime(index))

    @JvmStatic
    fun getTimeTexts(): Array<String> = Array(times.size) { getTimeText(it) }
}
