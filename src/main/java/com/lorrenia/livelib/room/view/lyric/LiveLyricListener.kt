package com.lorrenia.livelib.room.view.lyric

/**
 * The lyric panel's controls (the host's accompaniment: pause or resume, its sound effects, stop)
 * and the playback position that the lyric follows.
 */
interface LiveLyricListener {
    fun onAccompanimentToggle()

    fun onShowEffectDialog()

    fun onAccompanimentStop()

    /** The position (ms) of the song as the room plays it; below 0 when nothing plays. */
    fun getPlaybackPosition(): Long
}
