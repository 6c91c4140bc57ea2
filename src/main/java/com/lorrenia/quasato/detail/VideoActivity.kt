/*
 * Plays the shared playerInstance on a TextureView and reflects its progress codes in a loading
 * view and a media image. From onStart to onStop it listens to the player, mutes it and pauses it,
 * and onStop restores the earlier mute flag. A Surface is created when the texture becomes
 * available and handed to the player. When the texture is destroyed, the Surface is cleared from
 * the player, released and dropped. Tapping the video goes through the shared PlayToggleListener.
 */
package com.lorrenia.quasato.detail

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.playerInstance

class VideoActivity : BaseActivity(), TextureView.SurfaceTextureListener, Playback.ProgressListener {
    /**
     * Despite its name, this holds the player's mute flag from before onStart, which onStop puts
     * back.
     */
    private var wasPlaying = false
    private var surface: Surface? = null
    private val ttrVideo by bindView<TextureView>(R.id.ttr_video)
    private val imbClose by bindView<ImageButton>(R.id.imb_close)
    private val imgMedia by bindView<ImageView>(R.id.img_media)
    private val csmLoading by bindView<STLoadingView>(R.id.csm_loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_video)
        RxBus.getInstance().post(IntWrapper(6))
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // These listeners are attached in onContentChanged, which runs after setContentView has
        // installed the layout, so the bound views already exist.
        ttrVideo.surfaceTextureListener = this
        ttrVideo.setOnClickListener(PlayToggleListener)
        imbClose.setOnClickListener { onBackPressed() }
    }


    override fun onStart() {
        super.onStart()
        playerInstance.addStateListener(this)
        // The mute flag is saved before muting, so onStop can restore the user's earlier setting.
        wasPlaying = playerInstance.isMuted
        playerInstance.isMuted = true
        playerInstance.pause()
    }

    override fun onStop() {
        // The mute flag is restored before the listener is removed, mirroring onStart in reverse
        // order.
        playerInstance.isMuted = wasPlaying
        playerInstance.removeStateListener(this)
        super.onStop()
    }


    // Shows either the loading view or the media image depending on the player state.
    override fun onProgress(mp: Playback, progress: Int) {
        when (progress) {
            23 -> {
                csmLoading.visibility = View.INVISIBLE
                imgMedia.visibility = View.VISIBLE
            }
            11 -> {
                csmLoading.visibility = View.VISIBLE
                imgMedia.visibility = View.INVISIBLE
            }
            else -> {
                csmLoading.visibility = View.INVISIBLE
                imgMedia.visibility = View.INVISIBLE
            }
        }
        // Window flags are reapplied on every progress callback, based on whether the player is
        // currently seekable.
        DeviceUtils.applyWindowFlags(window, playerInstance.isSeekable())
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // The surface is detached from the player before it is released, so the player never keeps
        // a released surface.
        playerInstance.clearSurface(this.surface)
        this.surface?.release()
        this.surface = null
        // Returning true lets the TextureView release the SurfaceTexture now that nothing uses it.
        return true
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(texture)
        playerInstance.surface = this.surface
    }
}
