/*
 * Defines the abstract playback presenter for a PlayerView. It adds Surface attachment, tweet
 * binding, muting and start, pause, resume and stop control on top of ContentPresenter2. It also
 * declares Handler.Callback and Playback.ProgressListener, but leaves their methods to subclasses.
 */
package com.lorrenia.quasato.detail.presenter

import android.os.Handler
import android.view.Surface
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.player.Playback

abstract class PlayerPresenter : ContentPresenter2(),
        Handler.Callback, Playback.ProgressListener {

    override fun getViewClass(): Class<*> = PlayerView::class.java
    /**
     * getView delegates to getPlayerView, so a subclass that overrides getPlayerView also changes
     * what getView returns.
     */
    override fun getView(): PlayerView? = getPlayerView()

    /**
     * The safe cast returns null instead of throwing when the attached view is not a PlayerView.
     */
    open fun getPlayerView(): PlayerView?
            = super.getView() as? PlayerView

    abstract fun onSeek(position: Int)

    abstract fun onReady()

    abstract fun onBuffering()

    abstract fun attachSurface(surface: Surface)

    abstract fun detachSurface(surface: Surface)

    abstract fun bindTweet(tweet: TweetBean?)

    abstract fun setPlayerMuted(isMute : Boolean)

    abstract fun getPlaybackPosition(): Long

    abstract fun startPlayback()

    abstract fun pausePlayback()

    abstract fun resumePlayback()

    abstract fun stopPlayback()
}
