package com.lorrenia.live.widget.video

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.lorrenia.framework.utils.ext.animateAlpha

class PlayerEventListener(val player: SimpleExoPlayer, val view: MovieAnimView, val source: ProgressiveMediaSource, val callback: MovieAnimView.PlayCallback) : Player.Listener {
    private val fadeRunnable = Runnable { view.userLayout?.animateAlpha(1f, 0f, 300L) }
    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
        when (state) {
            Player.STATE_ENDED -> {
                view.releasePlayer()
                callback.onComplete()
                callback.onFinish()
            }
            Player.STATE_READY -> {
                callback.onReady()
                // The fade-out starts 350 ms before the end: a 300 ms fade plus a 50 ms margin.
                // For a 5000 ms video it fires at 4650 ms. STATE_READY can occur more than once,
                // and each time replaces the pending fade, timed from the current position.
                val delay = player.duration - player.currentPosition - 300L - 50
                view.mainHandler.removeCallbacks(fadeRunnable)
                view.mainHandler.postDelayed(fadeRunnable, delay)
            }
        }
    }


    override fun onPlayerError(error: PlaybackException) {
        view.releasePlayer()
        callback.onError(MovieAnimView.MovieAnimMP4Exception(error))
        callback.onFinish()
    }
}
