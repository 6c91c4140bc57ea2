package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.tweet.model.TweetContainerBean

/**
 * Lists the callbacks a video presenter uses to update its screen: cover and container display,
 * lyrics, progress, play-state changes, loading, completion and errors, plus a generic onEvent
 * that takes an integer code and arguments.
 */
interface VideoView : MvpView {

    companion object

    fun showCover(container: TweetContainerBean)

    fun onEvent(event: Int, vararg args: Any?)

    /**
     * Sets the play state and the visibility of the controls together in one call.
     */
    fun setPlaybackState(isPlaying: Boolean, showControllers: Boolean)

    fun showLyric(lyric: LyricInfo)

    fun updateProgress(duration: Long, progress: Long)

    fun onPlayStart()

    fun onPlayPause()

    fun onPlayResume()

    fun onPlayStop()

    fun showContainer(container: TweetContainerBean)

    fun updateContainer(container: TweetContainerBean)

    fun showTweet(tweet: TweetBean)

    fun setLoading(loading: Boolean)

    fun onComplete()

    fun onError()

}
