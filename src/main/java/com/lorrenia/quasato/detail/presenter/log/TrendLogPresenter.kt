/*
 * Defines the abstract trend-log presenter. It requires a non-null trend id and title and allows
 * an optional TweetTrendLogBean. Subclasses implement the show and hide hooks and the calls that
 * log trends and toggle states, all tied to the LogSource passed in.
 */
package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.detail.adapter.CommentAdapter
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class TrendLogPresenter(val logParam: LogSource): BasePresenter<TrendLogView>() {
    abstract val trendId: String

    abstract val trendTitle: String

    abstract val trendLogBean: TweetTrendLogBean?

    abstract fun onShow()

    abstract fun onHide()

    /**
     * The text is nullable, but the two ids and the comment are not.
     */
    abstract fun logTrend(tweet: String?, trend: String, info: String, comment: CommentAdapter.CommentModel)

    /**
     * Unlike logTrend, this method takes a non-null tweet value.
     */
    abstract fun logToggle(tweet: String, status: Boolean)

    override fun getViewClass(): Class<*> = TrendLogView::class.java
}
