/*
 * Small helpers: querySingleSafe turns any exception from a DBFlow single-row query into null, and
 * isNullOrEmpty treats null and empty collections alike.
 */
package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable

fun <T> ModelQueriable<T>.querySingleSafe(): T? {
    return try {
        return this.querySingle()
    } catch (exception: Exception) {
        null
    }
}

fun isNullOrEmpty(collection: Collection<out Any>?): Boolean {
    return collection == null || collection.isEmpty()
}
