package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * Presenter of the tweet detail screen (ContentActivity). The concrete page reads its ids and flags
 * from the launch intent and loads the tweet; this base plays a recording tweet for it.
 */
abstract class TrendDetailPresenter(val logParams: LogSource) : BasePresenter<TrendDetailView>() {

    abstract val tweetId: String

    abstract val containerType: String?

    /** Whether the comment input opens as soon as the tweet is shown. */
    abstract val addComment: Boolean

    abstract val dataSource: TweetTrendLogBean?

    /** A recording that this launch stands for: the screen hands on to it instead of showing. */
    abstract val recordingId: String?

    abstract fun getTweetContainer(): TweetContainerBean?

    abstract fun canRepost(): Boolean

    abstract fun isFromLocker(): Boolean

    /** Logs the like button's click, before the login check. */
    abstract fun onLikeClicked()

    abstract fun toggleLike()

    override fun getViewClass(): Class<*> = TrendDetailView::class.java

    /**
     * A null recording does nothing; otherwise it starts playing at once, tagged with this page's
     * log names.
     */
    fun openRecording(recordings: Recordings?, repeatCount: Int) {
        recordings ?: return
        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(logParams.getPageName(), logParams.getSourceName()))
        config.isAutoPlay = true
        config.repeatCount = repeatCount
        PlayerFacade.playRecording(recordings, config, logParams.getSourceName())
    }
}
