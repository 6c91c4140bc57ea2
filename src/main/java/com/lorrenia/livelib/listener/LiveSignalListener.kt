package com.lorrenia.livelib.listener

import android.os.Message

/**
 * Takes the live room's signals: the messages that its room server (and the floating window)
 * hand on, each a what code with its arguments.
 */
fun interface LiveSignalListener {
    fun onSignal(msg: Message)
}
