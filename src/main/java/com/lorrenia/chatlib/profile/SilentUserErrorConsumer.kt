/*
 * Error handler for the mute request chain; it prints the stack trace, and the view receives no
 * state.
 */
package com.lorrenia.chatlib.profile

import io.reactivex.functions.Consumer

object SilentUserErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

}
