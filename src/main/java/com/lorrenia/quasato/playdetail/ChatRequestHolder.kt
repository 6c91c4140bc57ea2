package com.lorrenia.quasato.playdetail

import android.app.Activity
import android.view.Surface
import android.view.View
import android.widget.ImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.album.mv.AlbumPlayController
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.view.PlayControlView
import com.lorrenia.quasato.view.VideoPlayView

/**
 * The play detail page's stage: a video recording plays into [videoPlayView] (its cover stays on
 * [shutterView] until the video has a surface), an audio recording shows its cover on the album.
 * Taps on [playControlView] switch the comments that run over the stage on and off.
 */
class ChatRequestHolder(
    private val activity: Activity,
    private val videoPlayView: VideoPlayView,
    private val playControlView: PlayControlView,
    private val albumController: AlbumPlayController?,
    private val shutterView: ImageView,
    topBar: View
) {

    private var listener: PlayControlView.OnControlListener? = null
    private var media: MediaItem? = null
    private var surface: Surface? = null
    private var commentOpen = true

    init {
        videoPlayView.surfaceListener = { onSurface(it) }
        playControlView.setOnClickListener {
            commentOpen = !commentOpen
            listener?.onCommentSwitch(commentOpen)
        }
    }

    fun setListener(listener: PlayControlView.OnControlListener?) {
        this.listener = listener
    }

    /** The recording that plays on this page now (null: none). */
    fun setMedia(mediaItem: MediaItem?) {
        media = mediaItem
        if (mediaItem == null) {
            return
        }
        if (mediaItem.isVideo) {
            videoPlayView.visibility = View.VISIBLE
            showShutter(mediaItem)
            videoPlayView.surface?.let { onSurface(it) }
        } else {
            videoPlayView.visibility = View.GONE
            shutterView.visibility = View.GONE
            albumController?.setCover(mediaItem.coverUrl, R.drawable.song_place_holder, true)
            albumController?.start()
        }
    }

    /** The recording's details were loaded again: its cover is shown anew. */
    fun updateMedia(mediaItem: MediaItem?) {
        if (mediaItem == null || mediaItem != media) {
            return
        }
        if (mediaItem.isVideo) {
            if (surface == null) showShutter(mediaItem)
        } else {
            albumController?.setCover(mediaItem.coverUrl, R.drawable.song_place_holder, false)
        }
    }

    /** The user leaves the page and the recording is not to play on. */
    fun stop() {
        PlayerController.get().stopPlayback(PlayerController.PlaybackStopReason.USER_STOP)
    }

    fun release() {
        videoPlayView.surfaceListener = null
        surface?.let { PlayerController.get().clearSurface(it) }
        surface = null
        listener = null
        media = null
    }

    private fun onSurface(newSurface: Surface?) {
        val old = surface
        surface = newSurface
        if (newSurface != null) {
            if (media?.isVideo == true) {
                PlayerController.get().setSurface(newSurface)
                shutterView.visibility = View.GONE
            }
        } else if (old != null) {
            PlayerController.get().clearSurface(old)
        }
    }

    private fun showShutter(mediaItem: MediaItem) {
        shutterView.visibility = View.VISIBLE
        ImageLoader2.with(activity).load(mediaItem.coverUrl).placeholder(R.drawable.song_place_holder).into(shutterView)
    }
}
