/*
 * Plays the capture's video without sound on a TextureView and holds it at the cover position,
 * which is a 0..10000 share of the video's length. The playing video also drives the cover frame.
 * Playback needs both a Surface and a call to startPreview, and openVideo runs once both are
 * present, whichever comes second. When the player is prepared, it sends the size and position to
 * the view, seeks to the cover, and starts reading the frame strip on the io scheduler. release()
 * frees the player and the surface.
 */
package com.quasato.lorrenia.capturelib.trimmer.presenter

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.trimmer.contract.VideoCoverPresenter
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.roundToInt

/**
 * Plays the capture's video muted on the cover page's texture, holding it at the chosen cover
 * frame, and reads a strip of frames for the seek bar. Failures are logged under the page's name
 * (logParams).
 */
class VideoCoverPresenterImpl(private val logParams: LogParamsInterface) : VideoCoverPresenter(),
    TextureView.SurfaceTextureListener {

    private var captureInfo: CaptureInfo? = null
    private var initialStickers: List<StickerModel>? = null
    private var seekPosition = 0
    /**
     * Stickers added in this session, separate from initialStickers. Those are only passed to the
     * view.
     */
    private val stickers = ArrayList<StickerModel>()

    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    /**
     * Records that startPreview came before the surface existed, so onSurfaceTextureAvailable
     * opens the video.
     */
    private var previewPending = false
    private var videoWidth = 0
    private var videoHeight = 0
    private var durationMs = 0L

    override var progressRatio: Float = 0f
        set(value) {
            // For example, 0.25 of a 40000 ms video seeks to 10000 ms. Before the player is
            // prepared the duration is 0, so this seeks to 0.
            field = value.coerceIn(0f, 1f)
            val ms = (field * durationMs).toLong()
            player?.seekTo(ms.toInt())
            view.scheduleFrame(ms)
        }

    override val coverHeight: Int
        get() = if (videoWidth > 0 && videoHeight > 0) ResourceUtils.dp(50) else 0

    override val coverWidth: Int
        get() = if (videoWidth > 0 && videoHeight > 0) coverHeight * videoWidth / videoHeight else 0

    override val captureWidth: Int
        get() = scaledToLimit().first

    override val captureHeight: Int
        get() = scaledToLimit().second

    override val coverText: String?
        get() = captureInfo?.videoInfo?.originVideoOutputFilePath?.takeIf { File(it).exists() }

    override val stickerText: String?
        get() = captureInfo?.videoInfo?.audioBGM?.takeIf { it.isSelected }?.name

    override fun setCoverInfo(captureInfo: CaptureInfo?, stickers: List<StickerModel>?, seekPosition: Int) {
        this.captureInfo = captureInfo
        this.initialStickers = stickers
        // The position is clamped into the seek bar's 0..10000 scale.
        this.seekPosition = seekPosition.coerceIn(0, MAX_PROGRESS)
    }

    override fun bindVideoView(videoView: TextureView) {
        videoView.surfaceTextureListener = this
        if (videoView.isAvailable) {
            // Makes the surface at once if the texture already exists, because the listener is
            // then not told about that texture.
            videoView.surfaceTexture?.let { surface = Surface(it) }
        }
    }

    override fun startPreview(videoView: TextureView) {
        if (player != null) return
        if (surface == null) {
            previewPending = true
            return
        }
        openVideo()
    }

    private fun openVideo() {
        // If there is no video file, this returns without clearing previewPending.
        val path = coverText ?: return
        previewPending = false
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.setSurface(surface)
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.setOnPreparedListener { prepared ->
                videoWidth = prepared.videoWidth
                videoHeight = prepared.videoHeight
                durationMs = prepared.duration.toLong()
                view.showVideoInfo(videoWidth, videoHeight, initialStickers)
                view.showCoverPosition(coverWidth, seekPosition)
                // For example, position 2500 is a ratio of 0.25. The setter then seeks and tells
                // the view the time.
                progressRatio = seekPosition.toFloat() / MAX_PROGRESS
                loadThumbnails(path)
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Logger.e("${logParams.currentPageName}: cover video can't be opened: $path", e)
            mediaPlayer.release()
            player = null
        }
    }

    private fun loadThumbnails(path: String) {
        val thumbWidth = ResourceUtils.dp(40)
        val thumbHeight = ResourceUtils.dp(54)
        // One extra frame so the strip covers any part of a thumb left over at the screen's edge.
        val count = ScreenUtils.getScreenWidth() / thumbWidth + 1
        val duration = durationMs
        addDisposable(Observable.fromCallable { readFrames(path, duration, count, thumbWidth, thumbHeight) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showThumbnails(it) }, { Logger.e("${logParams.currentPageName}: cover frames can't be read", it) }))
    }

    private fun readFrames(path: String, durationMs: Long, count: Int, width: Int, height: Int): List<Bitmap> {
        val frames = ArrayList<Bitmap>()
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            for (i in 0 until count) {
                // The time is in microseconds, spread evenly from 0, so the last frame comes just
                // before the end.
                val timeUs = durationMs * 1000 * i / count
                val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: continue
                // Scaled to fill the thumb's box; the box's image view crops the rest.
                val scale = Math.max(width.toFloat() / frame.width, height.toFloat() / frame.height)
                val scaled = Bitmap.createScaledBitmap(frame, (frame.width * scale).roundToInt(), (frame.height * scale).roundToInt(), true)
                if (scaled != frame) frame.recycle()
                frames.add(scaled)
            }
        } finally {
            retriever.release()
        }
        return frames
    }

    /** The video's size, brought down to at most 1280 px on its long side. */
    private fun scaledToLimit(): Pair<Int, Int> {
        if (videoWidth <= 0 || videoHeight <= 0) return Pair(0, 0)
        // For example, 1920x1080 scales by 1280/1920 to 1280x720, and 640x480 keeps scale 1.
        val scale = Math.min(1f, 1280f / Math.max(videoWidth, videoHeight))
        return Pair((videoWidth * scale).roundToInt(), (videoHeight * scale).roundToInt())
    }

    override fun toCoverPosition(progress: Int, max: Int): Long {
        if (max <= 0) return 0
        // The math is in long. For example, progress 5000 of 10000 on a 40000 ms video gives
        // 20000.
        return durationMs * progress / max
    }

    override fun onStopCapture() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    override fun addSticker(sticker: StickerModel) {
        stickers.add(sticker)
    }

    /**
     * Returns the live list, not a copy.
     */
    override fun getStickers(): ArrayList<StickerModel> = stickers

    override fun release() {
        player?.release()
        player = null
        surface?.release()
        surface = null
        disposeAll()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        player?.let {
            it.setSurface(surface)
            // After the surface comes back, the player seeks to the cover again so the held frame
            // is drawn on the new surface.
            if (durationMs > 0) it.seekTo((progressRatio * durationMs).toInt())
        }
        if (previewPending) openVideo()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        player?.setSurface(null)
        surface?.release()
        surface = null
        // true lets the TextureView release the texture itself. The player is detached first so it
        // does not draw to the released surface.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    companion object {
        /** The seek bar's scale: a cover position is 0..10000 of the video's length. */
        private const val MAX_PROGRESS = 10000
    }
}
