/*
 * An RxJava consumer that reports the result of the correct-voice controller initialization. It
 * logs success when it receives true and logs an error when it receives false.
 */
package com.lorrenia.recorder.recorderlib.presenter

import com.lorrenia.framework.utils.Logger
import io.reactivex.functions.Consumer

internal object CorrectVoiceInitCallback : Consumer<Boolean> {
    override fun accept(it: Boolean) {
        logInitResult(it)
    }

    private fun logInitResult(it: Boolean) {
        if (it) {
            Logger.info("initCorrectVoiceController success!!!")
        } else {
            Logger.error("initCorrectVoiceController failed!!!")
        }
    }

}
