package com.lorrenia.framework.utils.date

import kotlin.math.roundToLong

/**
 * Turns times and durations into the forms that the app sends and shows.
 */
object TimeFormatter {

    /**
     * A duration of any number type as a whole number (rounded), for a request field; 0 for null.
     */
    @JvmStatic
    fun toLong(value: Number?): Long = when (value) {
        null -> 0L
        is Float -> value.roundToLong()
        is Double -> value.roundToLong()
        else -> value.toLong()
    }
}
