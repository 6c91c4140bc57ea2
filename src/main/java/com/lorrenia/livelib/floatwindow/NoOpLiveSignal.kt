/*
 * A singleton LiveSignalListener that discards every message; it is the float window's initial
 * listener.
 */
package com.lorrenia.livelib.floatwindow

import android.os.Message
import com.lorrenia.livelib.listener.LiveSignalListener

internal object NoOpLiveSignal : LiveSignalListener {
    override fun onSignal(msg: Message) {
        //ignore
    }

}
