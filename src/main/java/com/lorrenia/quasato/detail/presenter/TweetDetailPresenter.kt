/*
 * Abstract presenter for a single tweet's detail page, bound to TweetDetailView and built with the
 * log source used for playback records. Subclasses supply the tweet, its ownership and deletion
 * state, loading and deletion, while recording playback is implemented here.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class TweetDetailPresenter(val logParams: LogSource) : BasePresenter<TweetDetailView>() {

    override fun getViewClass(): Class<*> {
        return TweetDetailView::class.java
    }

    /**
     * Follows the same steps as ContentPresenter.playRecording but uses the constructor's
     * logParams. Null recordings are ignored, and the config gets autoplay plus the given
     * repeatCount.
     */
    fun playRecording(recordings: Recordings?, repeatCount: Int) {
        recordings ?: return
        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(logParams.getPageName(), logParams.getSourceName()))
        config.isAutoPlay = true
        config.repeatCount = repeatCount
        PlayerFacade.playRecording(recordings, config, logParams.getSourceName())
    }

    abstract fun getContentId(): String

    abstract fun getTrendLog(): TweetTrendLogBean

    abstract fun getTweetContainer(): TweetContainerBean

    abstract fun getPageSource(): String

    abstract fun getPageTag(): String

    abstract fun isOwner(): Boolean

    abstract fun isDeleted(): Boolean

    abstract fun loadDetail()

    abstract fun deleteTweet()

    abstract fun canShare(): Boolean
}
