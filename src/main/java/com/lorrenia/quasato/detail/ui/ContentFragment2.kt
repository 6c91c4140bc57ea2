package com.lorrenia.quasato.detail.ui

import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.FollowEvent

/**
 * The body of the tweet detail screen (ContentActivity): the activity hands it the loaded tweet,
 * and the page shows it through bindTweet. Its arguments are "sm_id", "container_type" and
 * "key_tweet_log_params". The page's presenter is made once through getPresenter() and follows the
 * page's view and its resume and pause.
 */
abstract class ContentFragment2 : BaseFragment2() {

    /** The tweet shown; null until the activity hands one over. */
    var tweetBean: TweetBean? = null
        private set

    private var keptPresenter: BasePresenter<*>? = null

    /** Makes the page's presenter; presenter() keeps the first one made. */
    abstract fun getPresenter(): BasePresenter<*>

    open fun presenter(): BasePresenter<*> = keptPresenter ?: getPresenter().also { keptPresenter = it }

    val smId: String? get() = arguments?.getString("sm_id")

    val containerType: String? get() = arguments?.getString("container_type")

    fun getLogParams(): TweetTrendLogBean? = arguments?.getParcelable("key_tweet_log_params")

    fun setTweet(tweet: TweetBean?) {
        tweet ?: return
        bindTweet(tweet)
    }

    /** Subclasses draw the tweet after this; it may come before or after the view. */
    open fun bindTweet(tweetBean: TweetBean) {
        this.tweetBean = tweetBean
    }

    /** Keeps the author's follow state in step with follows made elsewhere. */
    open fun onFollowEvent(event: FollowEvent) {
        tweetBean?.user?.takeIf { it.userID == event.userID }?.isFollowed = event.isFollow
    }

    /** This page shows no related tweets. */
    open fun showRecommendList(list: List<Any>) {
    }

    open fun onFollowResult(result: String) {
    }

    open fun onFollowSuccess() {
        tweetBean?.user?.isFollowed = true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this as? MvpView)?.let { (presenter() as BasePresenter<MvpView>).attachView(it) }
    }

    override fun onResume() {
        super.onResume()
        presenter().resume()
    }

    override fun onPause() {
        presenter().pause()
        super.onPause()
    }

    override fun onDestroyView() {
        presenter().detachView(false)
        super.onDestroyView()
    }
}
