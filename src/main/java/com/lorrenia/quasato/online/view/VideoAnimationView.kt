package com.lorrenia.quasato.online.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.VideoView

/**
 * A short video that plays over and over behind something (a user card's privilege background),
 * without sound.
 */
class VideoAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private var source: String? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            player.setVolume(0f, 0f)
        }
    }

    /** The video: a link or a file on the device. */
    fun setVideoSource(source: String?) {
        this.source = source
        videoView.setVideoURI(source?.let { Uri.parse(it) })
    }

    fun isPlaying(): Boolean = videoView.isPlaying

    fun startPlay() {
        if (source.isNullOrEmpty()) return
        videoView.start()
    }

    override fun onDetachedFromWindow() {
        videoView.stopPlayback()
        super.onDetachedFromWindow()
    }
}
