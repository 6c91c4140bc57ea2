/*
 * Holds the state of a tweet detail screen, which setIntent fills from the launching Intent's
 * extras or the setters fill one value at a time, and hands it out through DetailPresenter's
 * getters. loadComments subscribes to bus events for one tweet id and forwards matching ones to
 * the view. Loading flags toggle the loading state, comment changes set the followed flag, and a
 * dislike or deletion shows the empty state. setFollowState logs a like or unlike event, then
 * sends the matching request. loadTweet sends a follow request for a user, then refreshes and
 * toasts on the result. setIntent or setTweetType must run before getTweetType, because tweetType
 * is lateinit.
 */
package com.lorrenia.quasato.detail.presenter2

import android.content.Intent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentUpdateEvent
import com.lorrenia.quasato.detail.presenter.DetailPresenter
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.tweet.action.likeTweet
import com.lorrenia.quasato.tweet.action.unlikeTweet
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.tweet.action.TweetDislikedEvent
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import io.reactivex.android.schedulers.AndroidSchedulers

class TweetDetailPresenter2(logParams: LogSource) : DetailPresenter(logParams) {

    /**
     * Trend log parameters, merged into the like event's parameters by logLikeEvent.
     */
    private var trendLog: TweetTrendLogBean? = null

    override fun getTrendLog(): TweetTrendLogBean? {
        return trendLog
    }


    fun setTrendLogParams(trendLog: TweetTrendLogBean?) {
        this.trendLog = trendLog
    }

    /**
     * Reading this before setIntent or setTweetType has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tweetType: String
    override fun getTweetType(): String {
        return tweetType
    }

    fun setTweetType(tweetType: String) {
        this.tweetType = tweetType
    }

    private var tweet: TweetBean? = null
    override fun getTweet(): TweetBean? {
        return tweet
    }

    fun setTweet(tweet: TweetBean?) {
        this.tweet = tweet
    }

    private var stageName: String? = null
    /**
     * Returns the stage name, the value setIntent reads from the "stage_name" extra.
     */
    override fun getUserId(): String? {
        return stageName
    }

    fun setStageName(stageName: String?) {
        this.stageName = stageName
    }

    private var pathList: ArrayList<String>? = null
    override fun getTags(): ArrayList<String>? {
        return pathList
    }

    fun setPathList(pathList: ArrayList<String>?) {
        this.pathList = pathList
    }

    private var currentIndex: Int = 0

    /**
     * Returns the current index set by setPosition or by the "current_index" extra, not a size.
     */
    override fun getCount(): Int {
        return currentIndex
    }

    override fun setPosition(position: Int) {
        currentIndex = position
    }

    /**
     * Each call adds six more bus subscriptions through addSubscribe, and each one compares
     * tweetId so events for other tweets are ignored.
     */
    override fun loadComments(tweetId: String) {
        addSubscribe(RxBus.getInstance().toObservable(NamedFlag::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { if (tweetId == it.name) {
                    view?.setLoading(it.isEnabled)
                } })

        addSubscribe(RxBus.getInstance().toObservable(CommentUpdateEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    // Comment events carry the tweet id inside a nullable comment, so a null
                    // comment never matches.
                    if (tweetId == it.comment?.tweetId) {
                        // An added or updated comment sets the followed flag to false, while a
                        // deleted comment sets it to true.
                        view?.setFollowed(false)
                    }
                })

        addSubscribe(RxBus.getInstance().toObservable(CommentAddEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.comment?.tweetId) {
                        view?.setFollowed(false)
                    }
                })

        addSubscribe(RxBus.getInstance().toObservable(CommentDeleteEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.tweetId) {
                        view?.setFollowed(true)
                    }
                })

        // Dislike and delete events are observed on the Android main thread before they change the
        // view.
        addSubscribe(RxBus.getInstance().toObservable(TweetDislikedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (tweetId == event.tweetId) {
                        view?.showEmpty()
                    }
                })

        addSubscribe(RxBus.getInstance().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (tweetId == event.tweetId) {
                        view?.showEmpty()
                    }
                })
    }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // Each extra is read with a null-safe call, so a null intent leaves these fields null and
        // sets currentIndex to 0.
        pathList = getIntent()?.getStringArrayListExtra("path_list")
        tweet = getIntent()?.getParcelableExtra<TweetBean>("tweet_bean")
        stageName = getIntent()?.getStringExtra("stage_name")
        currentIndex = getIntent()?.getIntExtra("current_index", 0) ?: 0
        trendLog = getIntent()?.getParcelableExtra<TweetTrendLogBean>("key_tweet_log_params")
        // Reposts are tagged with the reposted tweet's type
        tweetType = if (tweet?.repost == null) tweet?.tweetType
                ?: "image" else "repost_" + (tweet?.repost?.tweetType ?: "image")
    }

    /**
     * Every callback is empty, so the outcome of a like or unlike request never reaches the view.
     */
    class LikeRequestSubscriber : ApiSubscriber<EmptyResponse>() {
        override fun showError(code: Int, message: String?) {
        }

        override fun onFinish() {
        }

        override fun onData(response: EmptyResponse) {
        }

        override fun onNetworkError() {
        }
    }

    override fun setFollowState(mode: Boolean, tweetId: String) {
        // The event is logged before the request, so its name reflects the liked state from before
        // the toggle.
        logLikeEvent()
        // When mode is true the unlike request is sent, otherwise the like request.
        val observable = if (mode) {
            unlikeTweet(tweetId)
        } else {
            likeTweet(tweetId)
        }
        observable.compose(RxCache.passThroughTransformer())
                .subscribe(LikeRequestSubscriber())
    }

    override fun loadTweet(userId: String) {
        // Subscriber for a follow request sent with the source "preview". Its disposable is
        // registered through addSubscribe only after subscribing.
        val subscription = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                view?.refresh()
            }

            override fun onFinish() {
                // isSuccessful decides which of the two toasts onFinish shows.
                if (isSuccessful()) {
                    view?.showToast("success")
                } else {
                    view?.showToast("failed")
                }
            }

            override fun showError(code: Int, errorMessage: String?) {
                // Falls back to the follow_fail string when the server message is null or empty.
                ToastUtils.showToast(if (errorMessage.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else errorMessage)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        UserManager.follow("preview", userId).subscribe(subscription)
        addSubscribe(subscription.disposable)
    }

    private fun logLikeEvent() {
        val eventParam = hashMapOf<String, Any?>()
        // The tweet id and container type go in first, then toParams adds the trend log fields to
        // the same map.
        eventParam["sm_id"] = getTweet()?.tweetId
        eventParam["container_type"] = getTweetType() ?: "sm"
        TweetTrendLogBean.CREATOR.toParams(eventParam, getTrendLog())
        // If the tweet's isLiked is true the event is "unlike". If it is false, or there is no
        // tweet, the event is "like".
        EventLogger.getInstance().logEvent(logParams.getCurrentPageName(), if (getTweet()?.isLiked == true) "unlike" else "like", logParams.getSourceName(), eventParam)
    }
}
