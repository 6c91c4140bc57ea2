/*
 * View contract for the tweet detail page, covering the tweet itself, its like state, messages,
 * the loading, empty and offline states, and closing the page.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.tweet.model.TweetContainerBean

interface TweetDetailView : MvpView {
    fun showTweet(tweet: TweetContainerBean)

    fun showMessage(message: String)

    fun showLoading(show: Boolean)

    fun showNoNetwork(show: Boolean)

    fun showEmpty(show: Boolean)

    fun showLiked(liked: Boolean)

    fun finish()
}
