package com.lorrenia.ktvlib.controller

import com.lorrenia.ktvlib.listener.Listener

/**
 * The small window of a chorus that goes on while its room is minimized: it shows the singers and
 * plays their stream.
 */
interface ChorusWindow : Listener {
    /** Shows the chorus's singers again. */
    fun refresh()

    /** Plays [url]: the singer's stream ([pushed]) or the room's ([audio]). */
    fun updateStream(pushed: Boolean, audio: Boolean, url: String?)
}
