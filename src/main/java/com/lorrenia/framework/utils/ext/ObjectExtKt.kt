/*
 * Generic helpers: a cast that yields null on a type mismatch, and count text that is null for
 * null, zero or negative values and formatted by StringUtils otherwise.
 */
package com.lorrenia.framework.utils.ext

import com.lorrenia.framework.utils.StringUtils

inline fun <T> T.invokeWith(action2: (T, Boolean) -> T, flag: Boolean): T = action2(this, flag)

fun <T> Any.asInstanceOf(clazz: Class<T>): T? {
    return if (clazz.isInstance(this)) {
        this as T
    } else {
        null
    }
}

fun Int?.toDisplayString(): String? = this?.toLong().toDisplayString()

fun Long?.toDisplayString(): String? {
    return if (this == null || this <= 0L) {
        null
    } else {
        StringUtils.formatCount(this)
    }
}
