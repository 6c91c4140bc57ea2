package com.lorrenia.framework.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date-times as the server writes them ("yyyy-MM-dd HH:mm:ss").
 */
object DateTimeUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun now(): String = SimpleDateFormat(PATTERN, Locale.US).format(Date())

    /** Negative, zero or positive as a is before, at or after b; a text that is no date-time counts as the earliest. */
    fun compare(a: String, b: String): Int = parse(a).compareTo(parse(b))

    private fun parse(text: String): Long = try {
        SimpleDateFormat(PATTERN, Locale.US).parse(text)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }
}
