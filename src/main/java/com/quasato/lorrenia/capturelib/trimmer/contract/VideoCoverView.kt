package com.quasato.lorrenia.capturelib.trimmer.contract

import android.graphics.Bitmap
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The cover page: a strip of frames of the video, a cover frame chosen on it and text stickers
 * laid over the video.
 */
interface VideoCoverView : MvpView {
    /** Frames spread over the video, for the strip under the seek bar. */
    fun showThumbnails(list: List<Bitmap>?)

    /** The cover marker's width and its place on the seek bar (0..10000). */
    fun showCoverPosition(coverWidth: Int, progress: Int)

    /** The video's size, once known, with the stickers the cover had before. */
    fun showVideoInfo(videoWidth: Int, videoHeight: Int, stickers: List<StickerModel>?)

    /** The video was moved to coverMsec: the cover marker shows that frame. */
    fun scheduleFrame(coverMsec: Long)
}
