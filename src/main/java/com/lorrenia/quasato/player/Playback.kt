/*
 * Contract for a media player: opening by URI or playlist, transport control, position and
 * buffering queries, mute and surface. It also defines the listener interfaces through which
 * players report events. The companion turns integer state codes into readable names.
 */
package com.lorrenia.quasato.player

import android.net.Uri
import android.view.Surface
import java.io.File

interface Playback {
    companion object PlaybackState {

        fun stateName(state: Int): String {
            // These codes are not the Player STATE_ constants: 1 means Open here but STATE_IDLE
            // there. Any unlisted code, such as 2, falls to the else name.
            return when (state) {
                -1 -> "Error"
                0 -> "Idle"
                1 -> "Open"
                11 -> "Preparing"
                12 -> "Prepared"
                21 -> "Playing"
                23 -> "Paused"
                31 -> "Ended"
                else -> "Unkown"
            }

        }
    }

    var surface: Surface?
    val cacheFile: File
    fun reset()
    fun seekTo(position: Long)
    fun open(uri: Uri, autoPlay: Boolean? = null, looping: Boolean = false, logParams: Map<String, Any> = mapOf())
    /**
     * Parses the string with Uri.parse and forwards the other arguments unchanged to the Uri
     * overload.
     */
    fun open(uri: String, autoPlay: Boolean? = null, looping: Boolean = false, logParams: Map<String, Any> = mapOf()) {
        open(Uri.parse(uri), autoPlay, looping, logParams)
    }

    fun setPlaylist(playlist: List<Uri>, startIndex: Long)
    fun getUri(): Uri?
    var isMuted: Boolean
    fun play()
    fun pause()
    fun stop()
    fun prepare()
    fun getDuration(): Long
    fun getCurrentPosition(): Long
    /**
     * Widens the Int position to Long and delegates to seekTo.
     */
    fun seekToPosition(position: Int) {
        seekTo(position.toLong())
    }

    fun getBufferedPosition(): Long
    val progress: Int
    fun isPrepared(): Boolean
    fun isBuffering(): Boolean
    fun isSeekable(): Boolean
    interface StateListener {
        fun onOpen(playback: Playback, uri: Uri, looping: Boolean, logParams: Map<String, Any>)
        fun onStarted(playback: Playback)
        fun onStateChanged(playback: Playback, state: Int)
    }

    interface ProgressListener {
        fun onProgress(playback: Playback, progress: Int)
    }

    interface VideoSizeListener {
        fun onVideoSizeChanged(playback: Playback, width: Int, height: Int, rotation: Int, pixelRatio: Float)
    }

    interface CompletionListener {
        fun onCompletion(playback: Playback)
    }

    interface ReadyListener {
        fun onReady(playback: Playback)
    }

    interface ErrorListener {
        fun onError(playback: Playback, ex: Throwable)
    }
}
