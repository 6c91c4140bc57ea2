/*
 * Error handler that only prints a throwable's stack trace; the profile presenter's pin request
 * hands its errors here.
 */
package com.lorrenia.chatlib.profile

import io.reactivex.functions.Consumer

object MuteErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }
}
