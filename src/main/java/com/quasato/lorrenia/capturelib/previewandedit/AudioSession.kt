/*
 * Picks the audio server for this PlayerController at construction: a VideoAudioServer when
 * useVideoServer is true, otherwise a DefaultAudioServer, assigned to the inherited server.
 */
package com.quasato.lorrenia.capturelib.previewandedit

import com.quasato.lorrenia.capturelib.PlayerController
import com.lorrenia.quasato.audio.server.DefaultAudioServer
import com.lorrenia.quasato.audio.server.VideoAudioServer

class AudioSession(
        private val useVideoServer: Boolean = false
) : PlayerController() {

    init {
        if (useVideoServer) {
            server = VideoAudioServer()
        } else {
            server = DefaultAudioServer()
        }
    }
}
