/*
 * Defines the abstract presenter behind a VideoView. It holds mutable container, trend-log,
 * media-type and looping state next to the LogSource given at construction. Subclasses supply
 * surface handling, user binding, playback and seeking, control visibility, muting, and the
 * prepared and completion callbacks.
 */
package com.lorrenia.quasato.detail.presenter

import android.view.Surface
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.UserModel

abstract class VideoPresenter(val logParams: LogSource) : BasePresenter<VideoView>() {

    /**
     * Stays null until it is assigned.
     */
    var tweetContainer: TweetContainerBean? = null

    var tweetTrendLog: TweetTrendLogBean? = null

    /**
     * Defaults to "video" until it is reassigned.
     */
    var mediaType: String = "video"

    override fun getViewClass(): Class<*> = VideoView::class.java

    var isLooping: Boolean = false

    abstract fun setSurface(surface: Surface)

    abstract fun releaseSurface(surface: Surface)

    abstract fun bindUser(user: UserModel)

    abstract fun play()

    abstract fun pauseVideo()

    abstract fun stopVideo()

    abstract fun seekForward()

    abstract fun seekBackward()

    abstract fun showControls()

    abstract fun hideControls()

    abstract fun setMuted(isMute: Boolean)

    abstract fun onPrepared()

    abstract fun onCompletion()
}
