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
}
