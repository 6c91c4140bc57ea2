package com.quasato.lorrenia.capturelib.previewandedit

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.common.SMMediaException
import java.io.File

/**
 * Plays a capture on the edit page: its video (silent) on the page's surface, its recorded sound
 * and its background music beside it, each in its chosen part and at its chosen volume, over and
 * over. Changes made here (trim, volumes, music, cover, size) are written into the capture.
 * Positions are in ms from the start of the kept part of the video.
 */
class EditPlayer {

    interface PlayerListener {
        fun onPrepared()

        fun onFrameRendered(position: Long, surfaceWidth: Int, surfaceHeight: Int)

        fun onPositionChanged(position: Long)

        fun onPlaybackEnded()
    }

    var captureInfo: CaptureInfo? = null
        private set

    private var listener: PlayerListener? = null
    private var videoPlayer: MediaPlayer? = null
    private var vocalPlayer: MediaPlayer? = null
    private var bgmPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var trimStart = 0L
    private var trimEnd = 0L
    private var playing = false
    private val handler = Handler(Looper.getMainLooper())

    private val ticker = object : Runnable {
        override fun run() {
            val video = videoPlayer ?: return
            val position = video.currentPosition - trimStart
            if (trimEnd > trimStart && position >= trimEnd - trimStart) {
                listener?.onPlaybackEnded()
                seek(0)
            } else {
                listener?.onPositionChanged(Math.max(0L, position))
            }
            if (playing) handler.postDelayed(this, TICK_MS)
        }
    }

    fun setListener(listener: PlayerListener?) {
        this.listener = listener
    }

    /** Takes the capture to play; its video must be there (error 100001 otherwise). */
    @Throws(SMMediaException::class)
    fun applyCaptureInfo(info: CaptureInfo) {
        val videoPath = info.videoInfo.originVideoOutputFilePath
        if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
            throw SMMediaException(100001, "the capture's video is missing: $videoPath")
        }
        captureInfo = info
        trimStart = 0
        trimEnd = info.videoInfo.duration
        refresh()
    }

    fun setSurface(surface: Surface, width: Int, height: Int) {
        this.surface = surface
        surfaceWidth = width
        surfaceHeight = height
        val video = videoPlayer
        if (video == null) refresh() else video.setSurface(surface)
    }

    fun setSurfaceHolder(holder: SurfaceHolder) {
        val frame = holder.surfaceFrame
        setSurface(holder.surface, frame.width(), frame.height())
    }

    /** Plays music (null: none) beside the video from now on; the capture keeps it as its background music. */
    fun setBackgroundMusic(music: CaptureAudioModel?) {
        val info = captureInfo ?: return
        info.videoInfo.audioBGM = music?.copy()?.apply { isSelected = !path.isNullOrEmpty() }
        releasePlayer(bgmPlayer)
        bgmPlayer = openAudio(info.videoInfo.audioBGM)
        if (playing) {
            videoPlayer?.let { seek(Math.max(0L, it.currentPosition - trimStart)) }
            bgmPlayer?.start()
        }
    }

    fun setVideoSize(width: Int, height: Int) {
        captureInfo?.videoInfo?.let {
            it.outputVideoWidth = width
            it.outputVideoHeight = height
        }
    }

    /** Moves every track to position (ms into the kept part); the music loops within its own part. */
    fun seek(position: Long) {
        videoPlayer?.seekTo((trimStart + position).toInt())
        vocalPlayer?.seekTo((trimStart + position).toInt())
        val bgm = captureInfo?.videoInfo?.audioBGM
        bgmPlayer?.let { player ->
            val start = bgm?.startTime ?: 0L
            val end = bgm?.endTime?.takeIf { it > start } ?: player.duration.toLong()
            val length = end - start
            player.seekTo((start + if (length > 0) position % length else 0L).toInt())
        }
    }

    fun start() {
        playing = true
        videoPlayer?.start()
        vocalPlayer?.start()
        bgmPlayer?.start()
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    fun pause() {
        playing = false
        handler.removeCallbacks(ticker)
        videoPlayer?.takeIf { it.isPlaying }?.pause()
        vocalPlayer?.takeIf { it.isPlaying }?.pause()
        bgmPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun stop() {
        pause()
        seek(0)
    }

    /** Lets every track go; refresh opens them again. */
    fun reset() {
        pause()
        releasePlayer(videoPlayer)
        releasePlayer(vocalPlayer)
        releasePlayer(bgmPlayer)
        videoPlayer = null
        vocalPlayer = null
        bgmPlayer = null
    }

    /** Opens the capture's tracks again (after a change of its files, say). */
    fun refresh() {
        val info = captureInfo ?: return
        val wasPlaying = playing
        reset()
        videoPlayer = openVideo(info.videoInfo.originVideoOutputFilePath)
        vocalPlayer = openAudio(info.videoInfo.audioVocal)
        bgmPlayer = openAudio(info.videoInfo.audioBGM)
        if (wasPlaying) start()
    }

    /** The kept part of the video (main) or of the music, in ms. */
    fun applyTrimRange(start: Long, end: Long, main: Boolean) {
        val info = captureInfo ?: return
        if (main) {
            trimStart = start
            trimEnd = end
            info.videoInfo.duration = end - start
        } else {
            info.videoInfo.audioBGM?.let {
                it.startTime = start
                it.endTime = end
            }
        }
    }

    /** The recorded sound's volume, 0..100 (remuxing: whether it is to be mixed anew; it is kept in the capture either way). */
    fun setVolume(volume: Int, remuxing: Boolean) {
        captureInfo?.videoInfo?.audioVocal?.volume = volume
        vocalPlayer?.setVolume(volume / 100f, volume / 100f)
    }

    fun setBgmVolume(volume: Int, remuxing: Boolean) {
        captureInfo?.videoInfo?.audioBGM?.volume = volume
        bgmPlayer?.setVolume(volume / 100f, volume / 100f)
    }

    fun setCoverInfo(coverInfo: EditVideoCoverModel) {
        captureInfo?.videoInfo?.coverInfo = coverInfo
    }

    private fun openVideo(path: String?): MediaPlayer? {
        val target = surface ?: return null
        if (path.isNullOrEmpty()) return null
        val player = MediaPlayer()
        return try {
            player.setDataSource(path)
            player.setSurface(target)
            player.setVolume(0f, 0f)
            player.setOnInfoListener { mp, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener?.onFrameRendered(mp.currentPosition - trimStart, surfaceWidth, surfaceHeight)
                }
                false
            }
            player.setOnPreparedListener { mp ->
                if (trimEnd <= trimStart) trimEnd = mp.duration.toLong()
                mp.seekTo(trimStart.toInt())
                listener?.onPrepared()
                if (playing) mp.start()
            }
            player.prepareAsync()
            player
        } catch (e: Exception) {
            Logger.e("edit player can't open $path", e)
            player.release()
            null
        }
    }

    private fun openAudio(model: CaptureAudioModel?): MediaPlayer? {
        if (model == null || !model.isSelected) return null
        val path = model.path
        if (path.isNullOrEmpty() || !File(path).exists()) return null
        val player = MediaPlayer()
        return try {
            player.setDataSource(path)
            player.isLooping = true
            player.prepare()
            val volume = (if (model.volume > 0) model.volume else DEFAULT_VOLUME) / 100f
            player.setVolume(volume, volume)
            player
        } catch (e: Exception) {
            Logger.e("edit player can't open $path", e)
            player.release()
            null
        }
    }

    private fun releasePlayer(player: MediaPlayer?) {
        try {
            player?.release()
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val TICK_MS = 50L
        /** A track whose volume was never set plays at half volume. */
        private const val DEFAULT_VOLUME = 50
    }
}
