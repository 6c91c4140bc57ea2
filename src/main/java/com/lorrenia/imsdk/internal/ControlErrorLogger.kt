/*
 * Rx error consumer that logs any Throwable from onControlReceived, with the error attached, under
 * the imsdk-IMStub tag.
 */
package com.lorrenia.imsdk.internal

import io.reactivex.functions.Consumer

internal object ControlErrorLogger : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        IMLog.NetworkTuner.error("imsdk-IMStub", "onControlReceived", error)
    }
}
