/*
 * Opens the bound tweet's first video on the player from getPlayerInstance and feeds the page two
 * streams: player state changes from onProgress, and a progress tick on the main-thread handler.
 * The flag opened gates most work: startPlayback sets it, stopPlayback clears it, and it decides
 * whether play, replay and surface calls reach the player or reopen the URL. The handler and state
 * listener run only between resume and pause, which cancel them in reverse order. The field
 * controlsShown and a delayed message together keep the controls up for a fixed time after each
 * show.
 */
package com.lorrenia.quasato.detail.presenter2

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.detail.contract.VideoContentPresenter
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.player.DispatchingPlayer
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.tweet.action.likeTweet
import com.lorrenia.quasato.user.UserManager

/**
 * Plays the first video of a video tweet on the app's shared player and reports it to the page:
 * PlayerView events 0 (error), 1 (loading, Boolean), 2 (started), 3 (controls shown, Boolean) and
 * 4 (progress: playing, duration, position).
 */
class VideoContentPresenterImpl : VideoContentPresenter() {

    private val player: DispatchingPlayer = getPlayerInstance()
    /**
     * Built with this as its callback, so both MSG_PROGRESS and MSG_HIDE_CONTROLS end up in
     * handleMessage on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    private var tweet: TweetBean? = null
    private var surface: Surface? = null
    private var opened = false
    /**
     * Captured when a drag starts so that onStopSeek restarts playback only if it was running
     * before.
     */
    private var wasPlaying = false
    private var controlsShown = false

    /**
     * True only when the player's progress value equals STATE_PLAYING (21).
     */
    private val isPlaying: Boolean
        get() = player.progress == STATE_PLAYING

    override fun bindTweet(tweet: TweetBean?) {
        this.tweet = tweet
        // Once playing, a later bind only swaps the stored tweet (used for liking); the running
        // video is not reopened.
        if (opened) return
        // Adult content waits behind its card until the user confirms (retryLoad), unless the
        // user is an adult.
        if (tweet?.isAdult == true && UserManager.getCurrentUser()?.isAdult() != true) {
            getPlayerView()?.onDismiss()
            return
        }
        startPlayback()
    }

    override fun retryLoad() {
        startPlayback()
    }

    override fun startPlayback() {
        // With no video or no URL it returns before opened is set, so nothing plays and a later
        // resumePlayback tries again.
        val url = tweet?.videos?.getOrNull(0)?.mediaUrl ?: return
        opened = true
        // The loading mark goes up first; onProgress clears it when the state reaches
        // STATE_PLAYING or any other state while opened.
        getPlayerView()?.onEvent(1, true)
        player.open(url, true, true)
        // A surface attached before playback was opened was only stored; it is handed to the
        // player here.
        surface?.let { player.surface = it }
    }

    override fun resumePlayback() {
        if (opened) player.play() else startPlayback()
    }

    override fun stopPlayback() {
        opened = false
        player.stop()
    }

    /** Plays (true) or pauses (false): the page's play toggle. */
    override fun setPlayerMuted(isMute: Boolean) {
        if (isMute) resumePlayback() else player.pause()
    }

    /** A single tap: shows the controls for 3 s, or hides them. */
    override fun pausePlayback() {
        showControls(!controlsShown)
    }

    /** A double tap: likes the tweet (a liked tweet stays liked) and reports the result. */
    override fun onBuffering() {
        val bean = tweet ?: return
        val tweetId = bean.tweetId ?: return
        // The like is marked before the request so another double tap during the request returns
        // early; both failure paths reset it so a later tap can retry.
        if (bean.isLiked == true) return
        bean.isLiked = true
        likeTweet(tweetId).compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<EmptyResponse>() {
                override fun onData(t: EmptyResponse?) {
                    getPlayerView()?.showMessage("success")
                }

                override fun showError(errorCode: Int, error: String?) {
                    bean.isLiked = false
                    getPlayerView()?.showMessage("failed")
                }

                override fun onNetworkError() {
                    bean.isLiked = false
                    getPlayerView()?.showMessage("failed")
                }

                override fun onFinish() {
                }
            })
    }

    /** Plays the video again from its start. */
    override fun onReady() {
        if (!opened) {
            startPlayback()
            return
        }
        // Example: a call at position 42000 seeks to 0 and plays; before any open it starts
        // playback instead.
        player.seekToPosition(0)
        player.play()
    }

    override fun onStartSeek() {
        wasPlaying = isPlaying
        player.pause()
        // The auto-hide is dropped so the controls stay up while dragging; onStopSeek rearms it
        // for CONTROLS_SHOWN_MS (3000).
        handler.removeMessages(MSG_HIDE_CONTROLS)
    }

    override fun onSeek(position: Int) {
        player.seekToPosition(position)
    }

    override fun onStopSeek() {
        if (wasPlaying) player.play()
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_SHOWN_MS)
    }

    override fun attachSurface(surface: Surface) {
        this.surface = surface
        // Before opening the surface is only kept; startPlayback applies it.
        if (opened) player.surface = surface
    }

    override fun detachSurface(surface: Surface) {
        // The stored surface is cleared only if it is this one, so a newer surface attached
        // meanwhile survives; the player drops the given one regardless.
        if (this.surface == surface) this.surface = null
        player.clearSurface(surface)
    }

    override fun getPlaybackPosition(): Long = player.getCurrentPosition()

    override fun resume() {
        super.resume()
        player.addStateListener(this)
        handler.sendEmptyMessage(MSG_PROGRESS)
    }

    override fun pause() {
        // The null token removes every message: the progress tick and any pending hide.
        handler.removeCallbacksAndMessages(null)
        player.removeStateListener(this)
        // A stopped player is left alone; only an opened video is paused.
        if (opened) player.pause()
        super.pause()
    }

    override fun detachView(retainInstance: Boolean) {
        handler.removeCallbacksAndMessages(null)
        super.detachView(retainInstance)
    }

    private fun showControls(show: Boolean) {
        controlsShown = show
        // Dropping the pending hide first makes each show restart the full 3000 ms window.
        handler.removeMessages(MSG_HIDE_CONTROLS)
        getPlayerView()?.onEvent(3, show)
        if (show) handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_SHOWN_MS)
    }

    override fun onProgress(playback: Playback, progress: Int) {
        when (progress) {
            STATE_ERROR -> getPlayerView()?.onEvent(0)
            STATE_PREPARING -> getPlayerView()?.onEvent(1, true)
            STATE_PLAYING -> {
                getPlayerView()?.onEvent(1, false)
                getPlayerView()?.onEvent(2)
            }
            else -> if (opened) getPlayerView()?.onEvent(1, false)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_PROGRESS -> {
                // Removing before reposting keeps a single tick chain even if resume sent a second
                // MSG_PROGRESS; at 200 ms that is five reports a second, skipped while not opened.
                handler.removeMessages(MSG_PROGRESS)
                handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS)
                if (opened) {
                    getPlayerView()?.onEvent(4, isPlaying, player.getDuration().toInt(), player.getCurrentPosition().toInt())
                }
            }
            MSG_HIDE_CONTROLS -> showControls(false)
        }
        return true
    }

    companion object {
        private const val MSG_PROGRESS = 1
        private const val MSG_HIDE_CONTROLS = 2
        private const val PROGRESS_INTERVAL_MS = 200L
        private const val CONTROLS_SHOWN_MS = 3000L

        // Playback states (Playback.stateName)
        private const val STATE_ERROR = -1
        private const val STATE_PREPARING = 11
        private const val STATE_PLAYING = 21
    }
}
