/*
 * A function object that builds a new Handler bound to the main looper on each call, so work
 * posted to it runs on the UI thread.
 */
package com.lorrenia.recorder.recorderlib.presenter

import android.os.Handler
import android.os.Looper

internal object MainHandlerProvider : Function0<Handler> {
    override fun invoke(): Handler {
        return createMainHandler()
    }

    private fun createMainHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
