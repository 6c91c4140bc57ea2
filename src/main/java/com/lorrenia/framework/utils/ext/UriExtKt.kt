/*
 * Null-tolerant conversions from strings to Uri or numbers, and Uri query lookups, giving null or
 * zero for null, blank, unparsable or throwing input.
 */
@file:JvmName("UriExtKt")

package com.lorrenia.framework.utils.ext

import android.net.Uri
import com.lorrenia.framework.utils.Logger

/**
 * Uriの文字列をUriに変換する.
 * パースできなかった場合はnull.
 * 空文字や、例外もnull
 */
fun String?.parseUriOrNull(): Uri? =
    if (isNullOrBlank()) {
        null
    }
    else {
        try {
            Uri.parse(this)
        } catch (e: Exception) {
            Logger.error("", e)
            null
        }
    }

/**
 * Uriのクエリを返す.
 * 存在しないクエリや例外はnull
 */
fun Uri?.getQueryParameterOrNull(key: String?): String? =
    when {
        this == null -> null
        key.isNullOrEmpty() -> null
        else ->
            try {
                // Android throws UnsupportedOperationException for a non-hierarchical Uri such as
                // mailto:, which gives null here.
                getQueryParameter(key)
            } catch (e: Exception) {
                null
            }
    }

/**
 * "12a" and null both give 0, the same as "0".
 */
fun String?.toIntOrZero(): Int = this?.toIntOrNull() ?: 0
fun String?.toLongOrZero(): Long = this?.toLongOrNull() ?: 0L

/**
 * Unicode記号の数を正確に返す
 */
fun String?.countCodePoints() = this?.codePointCount(0, length) ?: 0
