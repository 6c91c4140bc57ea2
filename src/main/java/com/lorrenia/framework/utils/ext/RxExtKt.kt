/*
 * Subscribes with empty handlers, dropping items and errors; a null receiver does nothing, and the
 * Disposable-returning form then gives null.
 */
@file:JvmName("RxExtKt")

package com.lorrenia.framework.utils.ext

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * エラー発生しようがしまうが何もしない
 */
fun <T> Observable<T>?.subscribeIgnoringErrors() {
    this?.subscribe({ /* no op */ }, { /* ignore */ })
}

/**
 * エラー発生しようがしまうが何もしない
 */
fun <T> Observable<T>?.subscribeIgnoringErrorsForDisposable(): Disposable? {
    return this?.subscribe({ /* no op */ }, { /* ignore */ })
}
