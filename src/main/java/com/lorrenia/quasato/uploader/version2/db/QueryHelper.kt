package com.lorrenia.quasato.uploader.version2.db

import com.raizlabs.android.dbflow.g.a.v

/**
 * Any query exception becomes null, so null also covers failure, not only "no row".
 */
fun <T> v<T>.querySingleSafe(): T? =
    try {
        e()
    } catch (ex: Exception) {
        null
    }

fun <T> v<T>.queryListSafe(): List<T>? =
    try {
        d()
    } catch (ex: Exception) {
        null
    }
