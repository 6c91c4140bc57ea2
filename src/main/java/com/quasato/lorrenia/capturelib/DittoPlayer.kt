package com.quasato.lorrenia.capturelib

import android.media.MediaPlayer
import android.view.Surface
import com.lorrenia.framework.utils.Logger
import com.lorrenia.stvideosdk.core.model.RenderCallback

/**
 * Plays the video of a video music (the ditto video shown beside the camera) onto a surface, in
 * step with the recording: it starts, pauses, resumes and seeks with it and runs at the recording's
 * speed. The music itself comes from the audio engine, so a muted player plays no sound.
 */
class DittoPlayer(private val mute: Boolean) {

    interface PlayerListener {
        fun onSeekComplete(seekPosition: Long)

        fun onPlayReady(duration: Long, width: Int, height: Int)
    }

    private var player: MediaPlayer? = null
    private var listener: PlayerListener? = null
    private var renderCallback: RenderCallback? = null
    private var surface: Surface? = null
    private var prepared = false
    private var speed = 1f
    private var pendingSeek = -1L

    fun setPlayerListener(listener: PlayerListener?) {
        this.listener = listener
    }

    fun setRenderCallback(callback: RenderCallback?) {
        renderCallback = callback
    }

    /** Creates the player; a video is loaded with setVideoPath. */
    fun prepare() {
        if (player != null) return
        player = MediaPlayer().apply {
            if (mute) setVolume(0f, 0f)
            setOnPreparedListener { mp ->
                prepared = true
                applySpeed()
                listener?.onPlayReady(mp.duration.toLong(), mp.videoWidth, mp.videoHeight)
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek.toInt())
                    pendingSeek = -1L
                }
            }
            setOnSeekCompleteListener { mp -> listener?.onSeekComplete(mp.currentPosition.toLong()) }
            setOnErrorListener { _, what, extra ->
                Logger.warn("DittoPlayer error: $what/$extra")
                prepared = false
                true
            }
        }
    }

    /** Shows the video on the surface and tells the render callback that the surface is ready. */
    fun setSurface(surface: Surface, width: Int, height: Int) {
        this.surface = surface
        player?.setSurface(surface)
        renderCallback?.onFrame(surface, width, height)
    }

    /** Takes the video off its surface and tells the render callback that it is gone. */
    fun clearSurface() {
        surface = null
        player?.setSurface(null)
        renderCallback?.onReady()
    }

    /** Loads the video (its size is known to the caller; the player reads it again when ready). */
    fun setVideoPath(path: String, width: Int, height: Int) {
        val mp = player ?: return
        Logger.info("DittoPlayer video: $path ($width x $height)")
        try {
            mp.reset()
            prepared = false
            if (mute) mp.setVolume(0f, 0f)
            mp.setDataSource(path)
            surface?.let { mp.setSurface(it) }
            mp.prepareAsync()
        } catch (e: Exception) {
            Logger.error("DittoPlayer setVideoPath failed", e)
        }
    }

    fun start() {
        if (prepared) player?.start()
    }

    fun resume() {
        start()
    }

    fun pause() {
        if (prepared && player?.isPlaying == true) player?.pause()
    }

    fun stop() {
        if (prepared) {
            player?.stop()
            prepared = false
        }
    }

    /** Seeks to the position (ms); before the video is ready the seek waits for it. */
    fun seekTo(position: Long) {
        if (prepared) {
            player?.seekTo(position.toInt())
        } else {
            pendingSeek = position
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        this.speed = speed
        if (prepared) applySpeed()
    }

    private fun applySpeed() {
        val mp = player ?: return
        val wasPlaying = mp.isPlaying
        try {
            // Setting the params starts playback, so a paused player is paused again.
            mp.playbackParams = mp.playbackParams.setSpeed(speed)
            if (!wasPlaying) mp.pause()
        } catch (e: Exception) {
            Logger.warn("DittoPlayer speed $speed not applied")
        }
    }

    fun release() {
        player?.release()
        player = null
        prepared = false
        surface = null
    }
}
