/*
 * Wraps DBFlow queries so any Exception yields null instead of propagating; for single queries, an
 * error and no row look the same.
 */
package com.lorrenia.quasato.uploader.version2.db

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable

fun <T> ModelQueriable<T>.querySingleSafe(): T? =
    try {
        querySingle()
    } catch (ex: Exception) {
        null
    }

fun <T> ModelQueriable<T>.queryListSafe(): List<T>? =
    try {
        queryList()
    } catch (ex: Exception) {
        null
    }
