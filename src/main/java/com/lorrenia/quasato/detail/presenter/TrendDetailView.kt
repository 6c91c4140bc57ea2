package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.tweet.model.TweetContainerBean

/**
 * The tweet detail screen as TrendDetailPresenter drives it.
 */
interface TrendDetailView : MvpView {
    fun showTweet(t: TweetContainerBean)

    fun showMessage(message: String?)

    /** Shows the like state of the loaded tweet and lets the like button be tapped again. */
    fun setRefreshing(isRefreshing: Boolean)

    /** true: a comment was deleted; false: one was added. */
    fun setPlayButtonVisible(success: Boolean)

    /** true: a repost was taken back; false: one was made. */
    fun setLikeEnabled(enabled: Boolean)

    /** The like state after a like or unlike of this tweet. */
    fun setFollowVisible(success: Boolean)

    fun finish()
}
