/*
 * Rx completion callback that logs, under the imsdk-IMStub tag, that onControlReceived finished.
 */
package com.lorrenia.imsdk.internal

import io.reactivex.functions.Action

internal object ControlCompletionLogger : Action {

    override fun run() {
        IMLog.NetworkTuner.log("imsdk-IMStub", "onControlReceived completed")
    }
}
