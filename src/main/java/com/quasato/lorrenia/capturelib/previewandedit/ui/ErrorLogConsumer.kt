/*
 * Forwards any Throwable from an Rx stream to Logger2, logging only its message.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import com.lorrenia.framework.utils.Logger2
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(throwable: Throwable) {
        Logger2.e(throwable.message)
    }

}
