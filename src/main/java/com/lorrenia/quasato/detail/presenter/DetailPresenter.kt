/*
 * Defines the abstract detail-screen presenter that drives a DetailView. It keeps the LogSource
 * given at construction. Subclasses must supply the tweet, user, count, tag and trend-log data,
 * and implement loading, position and follow-state changes.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class DetailPresenter(val logParams: LogSource): BasePresenter<DetailView>() {
    abstract val tweetId: String

    abstract val userId: String

    abstract val count: Int

    abstract val tweet: TweetBean

    abstract val tags: ArrayList<String>

    /**
     * This property is nullable, so a subclass may report that there is no trend log.
     */
    abstract val trendLog: TweetTrendLogBean?

    abstract fun loadTweet(tweetId: String)
    abstract fun loadComments(tweetId: String)
    abstract fun setPosition(position: Int)
    abstract fun setFollowState(follow: Boolean, toUserID: String)
    override fun getViewClass(): Class<*> = DetailView::class.java
}
