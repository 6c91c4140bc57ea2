package com.lorrenia.quasato.player

/**
 * Each listener slot holds at most one listener; assigning a new one replaces the old.
 */
interface Player : Playback {
    var errorListener: Playback.ErrorListener?
    var stateListener: Playback.StateListener?
    var readyListener: Playback.ReadyListener?
    var completionListener: Playback.CompletionListener?
    var progressListener: Playback.ProgressListener?
    var videoSizeListener: Playback.VideoSizeListener?

    /** The play states that Player2's listeners are told (the values of ExoPlayer's Player). */
    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}
