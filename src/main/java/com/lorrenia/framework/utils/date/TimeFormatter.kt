package com.lorrenia.framework.utils.date

import com.lorrenia.framework.utils.time.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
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

    /** A duration in seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /** A moment (time in unit since 1970) as a chat shows it: the time of day on its day, the date and time before. */
    @JvmStatic
    fun format(time: Long, unit: TimeUnit): String {
        val millis = unit.toMillis(time)
        val pattern = if (TimeUtils.isSameDay(millis, System.currentTimeMillis())) "HH:mm" else "yyyy-MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
