/*
 * Shows one DittoBean page: a cover image, a count label, an optional subscript, and a TextureView
 * that the player from getPlayerInstance renders into while this page is active. The fragment
 * calls bind and then startPlay with the pager position, and the page counts as active when that
 * position equals the index given to bind. The surface callbacks hand the texture's Surface to the
 * player, hide the cover once frames arrive on the active page, and release the surface when the
 * texture is destroyed. Player status callbacks are relayed through a Handler, so the loading and
 * pause icons change on the thread that created the view.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.quasato.lorrenia.capturelib.R
import com.twitter.sdk.android.core.models.Tweet
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import java.text.DecimalFormat

class DittoView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), android.os.Handler.Callback, TextureView.SurfaceTextureListener, Playback.ProgressListener {
    private val ttrVideo: TextureView by bindView(R.id.ttr_video)
    private val ivCover: ImageView by bindView(R.id.iv_cover)
    private val lytInner: AspectRatioFrameLayout by bindView(R.id.lyt_inner)
    private val ivPause: ImageView by bindView(R.id.iv_play)
    private val progressBarLoading: ProgressBar by bindView(R.id.rpb_progress)
    private val tvDittoNum: TextView by bindView(R.id.tv_ditto_num)
    private val tvTopNum: TextView by bindView(R.id.tv_top_num)

    /**
     * Wraps the current SurfaceTexture; it is set when the texture becomes available and is
     * released and cleared when the texture is destroyed.
     */
    var surface: Surface? = null
    private var indexInPage: Int = 0
    /**
     * The position that startPlay seeks to; status 23 saves it, and -1, 21 and resetView set it
     * back to zero.
     */
    private var playbackPosition = 0L
    private var model: Tweet? = null
    /**
     * Only the click handler sets this to true, from isSeekable, and resetView clears it; while it
     * is set, startPlay stops playback instead of preparing it.
     */
    private var playing = false
    /**
     * Stays -1 until startPlay runs, and returns to -1 after the texture is destroyed.
     */
    private var activePage = -1
    /**
     * Because this view is the Handler's callback, messages sent from onProgress run handleMessage
     * on the looper of the thread that created the view.
     */
    private val handler = android.os.Handler(this)

    init {
        LayoutInflater.from(context).inflate(R.layout.capturelib_view_ditto, this, true)
        ttrVideo.isOpaque = false
        // A click stores isSeekable as the playing flag and calls applyPlayback with the opposite
        // value, so the player pauses when it is not seekable and stops when it is.
        setOnClickListener {
            playing = getPlayerInstance().isSeekable()
            applyPlayback(!getPlayerInstance().isSeekable())
        }
    }

    fun bind(ditto: DittoBean, position: Int) {
        indexInPage = position
        model = ditto.toTwitterUser()
        ditto.video?.let { video ->
            ImageLoader2.with(ivCover).load(video.coverUrl)
                .placeholder(R.color.capturelib_ditto_error_color)
                .error(R.color.capturelib_ditto_error_color)
                .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop())
                .into(ivCover)
            // For example, 1080 by 1920 gives 0.5625; a NaN from 0/0 or a ratio of zero or below
            // leaves the layout's ratio unchanged.
            val ratio = video.width.toFloat() / video.height.toFloat()
            if (ratio > 0) {
                lytInner.setAspectRatio(ratio)
            }
        }
        tvDittoNum.setText(formatNumberText(ditto.count))
        // A null or empty subscript hides the top label.
        ditto.subscript?.let {
            if (it.isNotEmpty()) {
                tvTopNum.visibility = View.VISIBLE
                tvTopNum.text = it
            } else {
                tvTopNum.visibility = View.GONE
            }
        } ?: run {
            tvTopNum.visibility = View.GONE
        }
    }

    fun startPlay(position: Int) {
        activePage = position
        Logger2.log("majia", "startPlay---indexInPage=${indexInPage}--------surface=${surface}")
        // If the flag is not set, the player is muted, seeked to the saved position and paused,
        // because the inner check still sees playing as false.
        if (playing) {
            stopPlayback()
        } else {
            val player = getPlayerInstance()
            player.isMuted = true
            player.seekTo(playbackPosition)
            if (playing) {
                player.stop()
            } else {
                player.pause()
            }
            player.addStateListener(this)
            // Without a surface yet, the player is attached in onSurfaceTextureAvailable, provided
            // this page is still active by then.
            surface?.let {
                getPlayerInstance().surface = it
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ttrVideo.surfaceTextureListener = this
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        Logger2.log("sf", "onSurfaceTextureUpdated-------------indexInPage=${indexInPage}--=")
        // Frames on the active page hide the cover; frames that arrive while another page is
        // active reset this view, clearing its flag and saved position.
        if (isActivePage()) {
            if (ivCover.visibility != View.GONE) {
                ivCover.visibility = View.GONE
            }

        } else {
            resetView()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger2.log("sf", "onSurfaceTextureDestroyed-------------indexInPage=${indexInPage}--=")
        // Detaches the player from this surface and releases it before the reference is dropped.
        this.surface?.let {
            getPlayerInstance().clearSurface(it)
            it.release()
        }
        this.surface = null
        activePage = -1
        // Passing false restores the cover and icons but keeps playing and playbackPosition.
        resetView(false)
        getPlayerInstance().removeStateListener(this)
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val playerSurface = Surface(surface)
        Logger2.log("sf", "onSurfaceTextureAvailable---${indexInPage}--=-------this@DittoView=${this@DittoView2}")
        this.surface = playerSurface
        // Only the active page shows its cover and gives the new surface to the player; other
        // pages keep the surface for a later startPlay.
        if (isActivePage()) {
            ivCover.visibility = View.VISIBLE
            getPlayerInstance().surface = this.surface
        }
    }

    fun stopPlayback() {
        val player = getPlayerInstance()
        player.stop()
        // Once the listener is removed, this view no longer reacts to status changes caused by
        // other pages.
        player.removeStateListener(this)
    }

    /**
     * Statuses -1 and 23 hide the loading bar and show the pause icon, 21 hides both, 11 and 12
     * show loading, and any other value is ignored.
     */
    override fun onProgress(mp: Playback, status: Int) {
        Logger2.log("majia", "onStateChanged------status=$status-------indexInPage=${indexInPage}--=")
        // status codes reported by the player
        when (status) {
            -1 -> {
                playbackPosition = 0
                handler.sendEmptyMessage(DittoView2.MSG_HIDE_LOADING)
            }
            21 -> {
                playbackPosition = 0
                handler.sendEmptyMessage(DittoView2.MSG_FINISHED)
            }
            23 -> {
                playbackPosition = getPlayerInstance().getCurrentPosition()
                handler.sendEmptyMessage(DittoView2.MSG_HIDE_LOADING)
            }
            11 -> {
                handler.sendEmptyMessage(DittoView2.MSG_SHOW_LOADING)
            }
            12 -> {
                handler.sendEmptyMessage(DittoView2.MSG_SHOW_LOADING)
            }
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        // Returning true marks every message as handled, including unknown codes and a null
        // message.
        when (msg?.what) {
            DittoView2.MSG_SHOW_LOADING -> {
                progressBarLoading.visibility = View.VISIBLE
                ivPause.visibility = View.GONE
            }
            DittoView2.MSG_HIDE_LOADING -> {
                progressBarLoading.visibility = View.GONE
                ivPause.visibility = View.VISIBLE
            }
            DittoView2.MSG_FINISHED -> {
                progressBarLoading.visibility = View.GONE
                ivPause.visibility = View.GONE
            }
        }
        return true
    }

    fun resetView(reset: Boolean = true) {
        progressBarLoading.visibility = View.GONE
        ivPause.visibility = View.VISIBLE
        ivCover.visibility = View.VISIBLE
        // The default true also clears playing and the saved position, so the next startPlay seeks
        // to 0.
        if (reset) {
            playing = false
            playbackPosition = 0
        }
    }


    fun onPageHidden() {
        stopPlayback()
        resetView()
    }

    private fun formatNumberText(count: Long): String {
        // A count of zero or below fills the string resource with an empty number.
        val num = if (count > 0) {
            formatCount(count.toDouble())
        } else ""
        return ResourceUtils.getString(R.string.capturelib_ditto_num, num)
    }

    private fun applyPlayback(play: Boolean) {
        if (play) getPlayerInstance().pause() else getPlayerInstance().stop()
    }

    private fun formatCount(d: Double): String {
        // Exactly 1,000,000,000 meets the first bound and prints as 1.0G. For example,
        // 1500 gives 1.5K, 2,340,000 gives 2.3M and 999 stays 999; the decimal separator follows
        // the default locale.
        return if (d >= 1000000000) {
            DecimalFormat(".0").format(d / 1000000000) + "G"//十亿
        } else if (d >= 1000000) {
            DecimalFormat(".0").format(d / 1000000) + "M"//百万
        } else if (d >= 1000) {
            DecimalFormat(".0").format(d / 1000) + "K"
        } else {
            d.toInt().toString()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending loading messages so that none reaches the views after detach.
        handler.removeCallbacksAndMessages(null)
    }

    private fun isActivePage() = activePage == indexInPage

    companion object {
        /**
         * Private message codes that onProgress sends and handleMessage matches.
         */
        private const val MSG_SHOW_LOADING = 500
        private const val MSG_HIDE_LOADING = 501
        private const val MSG_FINISHED = 502
    }


}
