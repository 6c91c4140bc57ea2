/*
 * Runs a tweet detail page from intent extras, a held TweetContainerBean and a network fetch.
 * setIntent stores the container passed in the intent and subscribes to bus events. start4 shows
 * that container, then fetches the tweet by id, stores the result and shows it too. toggleLike
 * flips the stored liked flag before sending the request, and ResponseSubscriber restores the flag
 * on failure. Bus events carrying this tweet's id update the view or close the page.
 */
package com.lorrenia.quasato.detail.presenter2

import android.content.Intent
import android.os.Parcelable
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.picture.PictureIdEvent
import com.lorrenia.quasato.recording.RecordingIdEvent
import com.lorrenia.quasato.tweet.action.likeTweet
import com.lorrenia.quasato.tweet.action.unlikeTweet
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentLikeDisabledEvent
import com.lorrenia.quasato.detail.event.CommentLikeEnabledEvent
import com.lorrenia.quasato.detail.presenter.TrendDetailPresenter
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap

/**
 * Tweet详情页面逻辑
 */
class TweetDetailPresenter(logParam: LogSource) : TrendDetailPresenter(logParam) {
    /**
     * Set from the intent extra and replaced by each fetched result. canRepost, toggleLike,
     * onLikeClicked and containerType all read it.
     */
    private var tweetContainer: TweetContainerBean? = null
    /**
     * Resolved from the application component on first use, which is the fetch in start4.
     */
    private val httpClient: QuasatoApiClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }
    /**
     * Set right after subscribing, so later start4 calls never reload, even if the first load
     * failed.
     */
    private var loaded = false

    /**
     * Only an explicit false blocks reposting, and a missing container, tweet or repost counts as
     * valid. Example: repost null gives true, while repost.valid false gives false.
     */
    override fun canRepost(): Boolean {
        return tweetContainer?.tweetBean?.valid != false && tweetContainer?.tweetBean?.repost?.valid != false
    }

    fun setTweetContainer(tweet: TweetContainerBean?) {
        this.tweetContainer = tweet
    }

    override fun setIntent(intent: Intent) {
        super.setIntent(intent)
        // start4 shows this container first, until the fetched copy replaces it.
        setTweetContainer(intent2.getParcelableExtra("extra_tweet_container"))
        subscribeEvents()
    }

    override fun getTweetContainer(): TweetContainerBean? = tweetContainer

    override fun toggleLike() {
        // isLiked null counts as not liked. The local flag flips before the request, and
        // ResponseSubscriber reverts it on error.
        val flowble = if (tweetContainer?.tweetBean?.isLiked != true) {
            tweetContainer?.tweetBean?.isLiked = true
            likeTweet(tweetId)
        } else {
            tweetContainer?.tweetBean?.isLiked = false
            unlikeTweet(tweetId)
        }
        view?.setRefreshing(true)
        // The subscriber is built after the flip, so its previousLiked captures the value from
        // before the toggle.
        flowble.compose(RxCache.passThroughTransformer())
                .subscribe(ResponseSubscriber())
    }

    override fun start4() {
        super.start4()
        if (!loaded) {
            // 合并已有的数据和网络请求的结果
            Observable
                    .concat(
                            Observable.create<TweetContainerBean> { emitter ->
                                tweetContainer?.also(emitter::onNext)
                                // Completing even when there is no container lets concat move on
                                // to the request, so held data appears before the server copy.
                                emitter.onComplete()
                            },
                            httpClient.getApiService()
                                    .getTweet(tweetId)
                                    .doOnNext(this::setTweetContainer)
                                    .compose(RxCache.passThroughTransformer())
                    )
                    .subscribe(object : ApiSubscriber<TweetContainerBean>() {
                        override fun onNetworkError() {
                        }

                        override fun onFinish() {
                        }

                        // Runs for the held container and again for the fetched one, which
                        // doOnNext has already stored by then.
                        override fun onData(data: TweetContainerBean) {
                            view?.showTweet(data)
                        }

                        // Only code 5001 shows its message, with null shown as an empty string.
                        // Other codes are ignored.
                        override fun showError(code: Int, message: String?) {
                            when (code) {
                                5001 -> view?.showMessage(message
                                        ?: "")
                                else -> {
                                }
                            }
                        }
                    })
            loaded = true
        }
    }

    override fun onLikeClicked() {
        val params: MutableMap<String, Any> = HashMap()
        params["sm_id"] = tweetId
        // Falls back to "sm" when the type is null. toParams then adds fields from the launch log
        // bean.
        params["container_type"] = containerType ?: "sm"
        TweetTrendLogBean.CREATOR.toParams(params, dataSource)
        // False or null at call time logs "like", and true logs "unlike".
        val param = if (tweetContainer?.tweetBean?.isLiked != true) "like" else "unlike"
        EventLogger.getInstance().logEvent(logParams.pageName, param, logParams.getSourceName(), params)
    }

    /**
     * Only launches from page source "locker" (the lock screen) count as from the locker.
     */
    override fun isFromLocker(): Boolean = intent2.getStringExtra("from_page_source") == "locker"

    /**
     * Restores the liked flag and shows a toast on failure, and ends the refreshing indicator.
     */
    private inner class ResponseSubscriber : ApiSubscriber<EmptyResponse>() {
        /**
         * Read after toggleLike has flipped the flag, so it holds the old value: isLiked false
         * becomes true, and previousLiked is false. A starting null is restored as false.
         */
        private val previousLiked = tweetContainer?.tweetBean?.isLiked != true

        override fun onNetworkError() {
            tweetContainer?.tweetBean?.isLiked = previousLiked
            showToast(R.string.no_network_toast)
        }

        override fun onFinish() {
            view?.setRefreshing(false)
        }

        override fun onData(data: EmptyResponse) {
        }

        override fun showError(code: Int, message: String?) {
            tweetContainer?.tweetBean?.isLiked = previousLiked
            showToast(message)
        }
    }

    /**
     * Cached on first read. A repost is prefixed with its inner type: "repost" wrapping "picture"
     * gives "repost_picture", and a null inner repost gives "repost_null".
     */
    override val containerType: String? by lazy {
        if (tweetContainer?.tweetBean?.tweetType == "repost") {
            "repost_${tweetContainer?.tweetBean?.repost?.tweetType}"
        } else {
            tweetContainer?.tweetBean?.tweetType
        }
    }

    override val tweetId: String by lazy {
        // An absent sm_id gives an empty string, which every event filter below compares against.
        intent2.getStringExtra("sm_id")
                ?: ""
    }

    override val addComment: Boolean by lazy {
        // Accepts either a boolean extra or the string "true".
        intent2.getBooleanExtra("add_comment", false) || intent2.getStringExtra("add_comment") == "true"
    }


    override val dataSource: TweetTrendLogBean? by lazy {
        // A missing extra, or a Parcelable of another type, gives null.
        intent2.getParcelableExtra<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
    }

    override val recordingId: String? by lazy { intent2.getStringExtra("recordingId") }

    private fun subscribeEvents() {
        // Events of this type are ignored.
        addDisposable(RxBus.getInstance().toObservable(DislikeFinishActivityEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { _ -> })
        addDisposable(RxBus.getInstance().toObservable(NamedFlag::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { event ->
                    if (tweetId == event.name) {
                        // For a flag named with this tweet id, follow visibility takes the event's
                        // enabled value.
                        view?.setFollowVisible(event.enabled)
                        view?.setRefreshing(false)
                    }
                })
        addDisposable(RxBus.getInstance().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A null event id compares as an empty string, so when the intent has no
                    // sm_id, such an event also closes the page.
                    if ((it.tweetId ?: "") == (tweetId ?: "tweetId")) {
                        view?.finish()
                    }
                })
        addDisposable(RxBus.getInstance().toObservable(PictureIdEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.imageId == tweetId) view?.finish()
                })
        addDisposable(RxBus.getInstance().toObservable(RecordingIdEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The two sides fall back to different strings, so two null ids never match.
                    if ((it.recordingId ?: "") == (recordingId ?: "recordId")) view?.finish()
                })
        addDisposable(RxBus.getInstance().toObservable(CommentAddEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.comment?.tweetId) {
                        // Adding a comment on this tweet hides the play button, and deleting one
                        // shows it again.
                        view?.setPlayButtonVisible(false)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(CommentDeleteEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.tweetId) {
                        view?.setPlayButtonVisible(true)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(TweetWithActionEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    // An action whose draft's repostId is this tweet id disables liking. An
                    // isComment of 1 also hides the play button.
                    if (tweetId == it.action?.draftContent?.repostId) {
                        view?.setLikeEnabled(false)
                        if (it.action?.draftContent?.isComment == 1) {
                            view?.setPlayButtonVisible(false)
                        }
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(CommentLikeDisabledEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.tweetId) {
                        // The two comment-like events turn the like control off and on for this
                        // tweet only.
                        view?.setLikeEnabled(false)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(CommentLikeEnabledEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    if (tweetId == it.tweetId) {
                        view?.setLikeEnabled(true)
                    }
                })
    }
}
