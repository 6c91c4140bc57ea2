package com.lorrenia.live.widget.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.lorrenia.live.widget.video.filter.VideoGlFilter

/**
 * The view that a gift's mp4 animation plays in: the player draws into its surface. The
 * see-through compositing that [VideoGlFilter] describes needs the GPU's shaders: here the frames
 * show as they are.
 */
class ForgetPasswordContract(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {

    private var player: SimpleExoPlayer? = null
    private var surface: Surface? = null
    private var filter: VideoGlFilter? = null

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    /** The player whose video shows here. */
    fun a(player: SimpleExoPlayer?) {
        this.player = player
        surface?.let { player?.setVideoSurface(it) }
    }

    fun setGlFilter(filter: VideoGlFilter) {
        this.filter = filter
    }

    /** Starts showing: the view is visible and takes the player's frames once its surface is there. */
    fun c() {
        visibility = VISIBLE
        surface?.let { player?.setVideoSurface(it) }
    }

    /** Lets go of the player and the surface. */
    fun a() {
        surface?.let { player?.clearVideoSurface(it) }
        player = null
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val created = Surface(texture)
        surface = created
        player?.setVideoSurface(created)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        surface?.let { player?.clearVideoSurface(it) }
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }
}
