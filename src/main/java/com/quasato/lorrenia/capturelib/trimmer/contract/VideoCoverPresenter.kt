package com.quasato.lorrenia.capturelib.trimmer.contract

import android.view.TextureView
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * Plays the video of a capture on the cover page, moves it to the chosen cover frame and keeps the
 * stickers put on the cover.
 */
abstract class VideoCoverPresenter : BasePresenter<VideoCoverView>() {
    override fun getViewClass(): Class<*> {
        return VideoCoverView::class.java
    }

    /** Where the cover is on the seek bar, 0 to 1; setting it moves the video there. */
    abstract var progressRatio: Float

    /** Size of the cover marker on the seek bar, in px (0 until the video is known). */
    abstract val coverWidth: Int
    abstract val coverHeight: Int

    /** Size in px that the cover frame is taken from the video at. */
    abstract val captureWidth: Int
    abstract val captureHeight: Int

    /** The video the cover is taken from; null or empty when the capture has none. */
    abstract val coverText: String?

    /** The text new stickers show before the user writes their own; null for the page's default. */
    abstract val stickerText: String?

    abstract fun setCoverInfo(captureInfo: CaptureInfo?, stickers: List<StickerModel>?, seekPosition: Int)

    abstract fun bindVideoView(videoView: TextureView)

    abstract fun startPreview(videoView: TextureView)

    /** The time in ms that seek bar position progress (of max) stands for. */
    abstract fun toCoverPosition(progress: Int, max: Int): Long

    /** Stops the video before its frame is taken as the cover. */
    abstract fun onStopCapture()

    abstract fun addSticker(sticker: StickerModel)

    abstract fun getStickers(): ArrayList<StickerModel>

    abstract fun release()
}
