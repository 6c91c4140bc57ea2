/*
 * Turns a null Observable into one that fails with RuntimeException.
 */
package com.lorrenia.zeldaplugin.provider

import io.reactivex.Observable

fun <T : Any> Observable<T>?.ensureService(): Observable<T> =
    this ?: Observable.error(RuntimeException("Service must register!!!"))
