/*
 * RxJava Throwable consumer that forwards each error to logError and does not rethrow it.
 */
package com.quasato.lorrenia.capturelib.capture

import io.reactivex.functions.Consumer

internal object ThrowableLogConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(throwable: Throwable) {
    }
}
