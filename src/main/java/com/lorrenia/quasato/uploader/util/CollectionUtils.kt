package com.lorrenia.quasato.uploader.util

import com.raizlabs.android.dbflow.g.a.v

fun <T> v<T>.querySingleSafe(): T? {
    return try {
        return this.e()
    } catch (exception: Exception) {
        null
    }
}

fun isNullOrEmpty(collection: Collection<out Any>?): Boolean {
    return collection == null || collection.isEmpty()
}
