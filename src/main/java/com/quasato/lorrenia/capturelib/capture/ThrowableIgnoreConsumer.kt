/*
 * RxJava Throwable consumer that hands each error to logError, which returns at once, so the error
 * is neither logged nor rethrown.
 */
package com.quasato.lorrenia.capturelib.capture

import io.reactivex.functions.Consumer

internal object ThrowableIgnoreConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(ignored: Throwable) {
        return
    }
}
