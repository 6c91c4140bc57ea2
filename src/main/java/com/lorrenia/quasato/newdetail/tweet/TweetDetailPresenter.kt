/*
 * Drives the detail screen for one tweet: it reads ids, push and notification flags and logging
 * context from the launching Intent, loads the tweet by tweet id or by recording id, and hands the
 * result to the view, followed by requests for vote info, the usher user and star ranking. The
 * held TweetContainerBean is the shared state: loadTweet replaces it, and RxBus subscribers
 * registered in stopPlayback change its counts or visibility in place and redraw it. setIntent has
 * to run before start4, because the id getters read intent2 and the container that setIntent
 * stores. Every request and bus subscription is passed to addDisposable.
 */
package com.lorrenia.quasato.newdetail.tweet

import android.content.Intent
import android.text.TextUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.api.ErrorReporter
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.VoteAlertResponse
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentUpdateEvent
import com.lorrenia.quasato.detail.event.TweetRepostEvent
import com.lorrenia.quasato.detail.event.TweetUnrepostEvent
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.user.model.UsherUserBean
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.newdetail.presenter.DetailPresenterBase
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.playdetail.bean.VoteResultBean
import com.lorrenia.quasato.tweet.action.TweetActionsPlaceholder
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.tweet.action.TweetDislikedEvent
import com.lorrenia.quasato.tweet.action.VisibilityEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.quavarex.deeplink.IntentChecker
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.ad
import java.util.concurrent.TimeUnit

class TweetDetailPresenter : DetailPresenterBase() {

    /**
     * Assigned once in the init block at the bottom of the class, from the application component.
     */
    private val apiService: QuasatoApiClient

    /**
     * Set from the Intent extra, replaced by each server response in loadTweet, changed in place
     * by bus events, and cleared before a RecordingRef reload.
     */
    private var tweetContainer: TweetContainerBean? = null
    private var tweetTrendLog: TweetTrendLogBean? = null



    /**
     * The "sm_id" extra wins over the held container's id; with neither, the result is an empty
     * string, which onPause treats as having no tweet id.
     */
    override fun getTweetId(): String {
        return intent2.getStringExtra("sm_id") ?: tweetContainer?.tweetBean?.tweetId ?: ""
    }

    /**
     * Recording id taken from the "recordingId" extra first, then from the held container's
     * recording; empty string when neither exists.
     */
    override fun getSourceType(): String {
        return intent2.getStringExtra("recordingId") ?: tweetContainer?.tweetBean?.recoding?.recording?.id ?: ""
    }

    override fun setTweetContainer(bean: TweetContainerBean?) {
        this.tweetContainer = bean
    }

    override fun getTweetContainer(): TweetContainerBean? = tweetContainer

    fun setTweetTrendLog(log: TweetTrendLogBean?) {
        this.tweetTrendLog = log
    }

    override fun getTrendLog(): TweetTrendLogBean? = this.tweetTrendLog

    /**
     * Read by setTrendLogFromIntent to choose the log source for deeplinks.
     */
    private var fromPageSource: String? = ""
    private var pushId: String? = null
    /**
     * The two flags below are only ever set to true, so once set they stay true for the
     * presenter's lifetime.
     */
    private var fromNotification = false
    private var fromPush = false


    /**
     * Clearing recordingVoteId and lastUserId lets the next load fetch vote info and the usher
     * user again, even if the ids match the previous intent.
     */
    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        setTweetContainer(intent?.getParcelableExtra<TweetContainerBean>("extra_tweet_container"))
        fromPageSource = intent?.getStringExtra("from_page_source")
        pushId = intent?.getStringExtra("push_id")
        // This log from the extra can be replaced just below when the intent passes
        // IntentChecker.check.
        val trendLog = intent?.getParcelableExtra<TweetTrendLogBean>("key_tweet_log_params")
        setTweetTrendLog(trendLog)
        recordingVoteId = null
        lastUserId = null
        if (intent != null) {
            if (ChartIntentParser.isFromPush(intent)) {
                fromPush = true
            }
            if (ChartIntentParser.isFromNotification(intent)) {
                fromNotification = true
            }
            if (IntentChecker.check(intent)) {
                // The PlayerConfig is only used as a non-null gate in setTrendLogFromIntent.
                val player = PlayerConfig.createFromLogRecord(ChartIntentParser.getLogRecord(intent))
                setTrendLogFromIntent(intent, player)
            }
        }
    }

    /**
     * Picks the log source in priority order: push, then from_page_source, then "deeplink".
     * Example: not from push and from_page_source "feed" gives TweetTrendLogBean("feed", "-1",
     * null, null, null). Only the push case passes pushId, which setIntent has already read.
     */
    private fun setTrendLogFromIntent(intent: Intent?, playerConfig: PlayerConfig?) {
        if (intent != null && playerConfig != null) {
            if (ChartIntentParser.isFromPush(intent)) {
                setTweetTrendLog(TweetTrendLogBean("push", "-1", null, null, null, pushId))
            } else if (!TextUtils.isEmpty(fromPageSource)) {
                setTweetTrendLog(TweetTrendLogBean(fromPageSource, "-1", null, null, null))
            } else {
                setTweetTrendLog(TweetTrendLogBean("deeplink", "-1", null, null, null))
            }
        }
    }

    /**
     * initialLoaded makes the first start4 trigger the initial load through onPause; later starts
     * do not load again.
     */
    override fun start4() {
        super.start4()
        if (!initialLoaded) {
            onPause()
            initialLoaded = true
        }
    }

    /**
     * Starts the tweet load. A deeplink with neither id ends the loading state at once; a deeplink
     * with an id shows the empty state before loading. A tweet id is preferred over the recording
     * id.
     */
    override fun onPause() {
        val isDeeplink = IntentChecker.check(intent2)
        val noId = TextUtils.isEmpty(tweetId) && TextUtils.isEmpty(sourceType)
        if (isDeeplink && noId) {
            view?.onLoadComplete()
            return
        }
        if (isDeeplink) {
            view?.showEmpty()
        }
        if (!TextUtils.isEmpty(tweetId)) {
            loadTweet(tweetId, true)
        } else {
            loadTweet(sourceType, false)
        }
    }

    /**
     * newApi selects the endpoint: getTweet for a tweet id, getTweetByRecordingId for a recording
     * id.
     */
    private fun loadTweet(tweetId: String, newApi: Boolean) {
        val req = if (newApi) {
            apiService.getApiService().getTweet(tweetId)
        } else {
            apiService.getApiService().getTweetByRecordingId(tweetId)
        }
        // Emit the container already held first, then the one loaded from the server
        lastTweetLoad?.disposable?.dispose()
        // The first source emits the held container synchronously and completes, so onSuccess can
        // run twice: once with the held data and once with the server response.
        val s = Observable.concat(Observable.create(ObservableOnSubscribe<TweetContainerBean> {
            val bean = tweetContainer
            if (bean != null) it.onNext(bean)
            it.onComplete()
        }), req.doOnNext {
            // The container is stored before the subscriber sees it, so refreshView and bus
            // handlers work on the fresh data; the star ranking request gets the recording id.
            setTweetContainer(it)
            val id = it.tweetBean?.recoding?.recording?.id
            if (id != null) loadStarBean(id)
        }.compose(RxCache.passThroughTransformer()))
                .subscribeWith(object : ApiSubscriber<TweetContainerBean>() {

                    // Runs for each emission. Video and record tweets get the full view plus vote
                    // info and usher requests, whose own checks drop the repeat from the second
                    // emission; other types get showTweetUpdate and an end to loading.
                    override fun onSuccess(container: TweetContainerBean) {
                        view?.showRetry()
                        if (isVideoOrRecord(container)) {
                            view?.showTweet(container)
                            loadRecordingVoteInfo(container.tweetBean?.tweetId)
                            loadUsher(container)
                        } else {
                            view?.showTweetUpdate(container)
                            view?.onLoadComplete()
                        }
                    }

                    override fun onFinish() {
                    }

                    override fun onNetworkError() {
                        view?.showMessage(ResourceUtils.getString(R.string.party_feed_network_error))
                    }

                    // Code 5001 also puts the view into its error state; every code shows a
                    // message, falling back to party_feed_api_error when none is given.
                    override fun showError(code: Int, errorMessage: String?) {
                        if (code == 5001) {
                            view?.showError(errorMessage
                                    ?: ResourceUtils.getString(R.string.party_feed_api_error))
                        }
                        view?.showMessage(errorMessage
                                ?: ResourceUtils.getString(R.string.party_feed_api_error))
                    }
                })
        lastTweetLoad = s
        addDisposable(s.disposable)
    }

    /**
     * Kept so the next loadTweet can dispose this one.
     */
    private var lastTweetLoad: ApiSubscriber<TweetContainerBean>? = null

    /**
     * Holds the last user id requested by loadUsher, so it fires once per distinct user.
     */
    private var lastUserId: String? = null

    /**
     * lastUserId is set before the request, so a failed request is not repeated for the same user
     * until setIntent clears it. Responses with a nonzero dmError or no data are ignored.
     */
    private fun loadUsher(data: TweetContainerBean) {
        val userId = data.tweetBean?.userId ?: return
        if (userId == lastUserId) return
        lastUserId = userId
        val s = object : ApiSubscriber<BaseResponseBean<UsherUserBean>>() {
            override fun onSuccess(response: BaseResponseBean<UsherUserBean>) {
                if (response.dmError != 0) {
                    return
                }
                val data = response.data
                if (data == null) return
                view?.showUsher(data)
            }

            override fun onFinish() {
            }

            override fun showError(code: Int, errorMessage: String?) {
            }

            override fun onNetworkError() {
            }

        }
        apiService.getApiService().getUsher(userId).compose(RxCache.passThroughTransformer()).subscribe(s)
        addDisposable(s.disposable)

    }

    /**
     * A null tweet type becomes an empty string and counts as neither.
     */
    private fun isVideoOrRecord(bean: TweetContainerBean): Boolean {
        val type = bean.tweetBean?.tweetType ?: ""
        return type == "video" || type == "record"
    }

    /**
     * Requests a vote alert for the track now in the player. Only an explicit is_voting of false
     * stops it; a missing player or contest still sends the request with null params.
     */
    override fun refresh() {
        val player = player
        val recordings = player?.recordings
        if (recordings?.contest?.is_voting == false) {
            return
        }
        val `object` = player?.recordings?.contest?.promotion_id
        val s = object : ApiSubscriber<VoteAlertResponse>() {
            override fun onSuccess(response: VoteAlertResponse?) {
                // The alert is shown only when the response is non-null and open; errors are
                // ignored.
                if (response != null && response.isOpen) {
                    view?.showVoteAlert(response)
                }
            }

            override fun onFinish() {

            }

            override fun showError(code: Int, errorMessage: String) {

            }

            override fun onNetworkError() {

            }
        }
        // promotion_id and recording_id come from the current MediaItem, not from the held tweet.
        apiService.getApiService().voteAlert(CollectionUtils.buildParams("promotion_id", `object`, "recording_id", player?.recordings?.recording?.id)).compose(RxCache.passThroughTransformer()).subscribe(s)
        addDisposable(s.disposable)
    }

    /**
     * Posts a TweetActionsPlaceholder, then registers the bus subscribers that keep the held tweet
     * in line with actions made elsewhere; each call adds a further set of subscriptions.
     */
    override fun stopPlayback() {
        RxBus.getDefault().post(TweetActionsPlaceholder())
        addDisposable(RxBus.getDefault().toObservable(TweetActionsPlaceholder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { view?.onLoadComplete() })
        addDisposable(RxBus.getDefault().toObservable(IntWrapper::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Only a nonzero IntWrapper value ends the loading state.
            if (it.value != 0) {
                view?.onLoadComplete()
            }
        })
        // Each handler below compares the event's tweet id with the held tweet's id and ignores
        // events for other tweets or when nothing is held.
        addDisposable(RxBus.getDefault().toObservable(TweetDislikedEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            view?.onLoadComplete()
                        }
                    }
                })
        addDisposable(RxBus.getDefault().toObservable(TweetDislikedEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            view?.onLoadComplete()
                        }
                    }
                })
        addDisposable(RxBus.getDefault().toObservable(TweetDeletedEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            view?.onLoadComplete()
                        }
                    }
                })

        addDisposable(RxBus.getDefault().toObservable(TweetRepostEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            // Counts are changed in place on the held bean and redrawn through
                            // refreshView; no server reload happens.
                            it.repostNum += 1
                            refreshView()
                        }
                    }
                })

        addDisposable(RxBus.getDefault().toObservable(TweetWithActionEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        // This event is matched on the id of the tweet it carries, and it also
                        // raises repostNum.
                        if (it.tweetId == event.tweet?.tweetId) {
                            it.repostNum += 1
                            refreshView()
                        }
                    }
                }
        )

        addDisposable(RxBus.getDefault().toObservable(CommentAddEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.comment?.tweetId) {
                            it.commentNum += 1
                            refreshView()
                        }
                    }
                })
        addDisposable(RxBus.getDefault().toObservable(CommentUpdateEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.comment?.tweetId) {
                            // An edited comment leaves the count unchanged and only redraws.
                            refreshView()
                        }
                    }
                })
        addDisposable(RxBus.getDefault().toObservable(CommentDeleteEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            // The count is reduced by one with no floor at zero.
                            it.commentNum -= 1
                            refreshView()
                        }
                    }
                })

        addDisposable(RxBus.getDefault().toObservable(TweetUnrepostEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            it.repostNum -= 1
                            refreshView()
                        }
                    }
                }
        )

        addDisposable(RxBus.getDefault().toObservable(VisibilityEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    val isPublic = event.visibility == 0
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            it.isPublic = isPublic
                        }
                    }
                })

        addDisposable(RxBus.getDefault().toObservable(RecordingRef::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only record tweets react; the event's recording id is used as the reload
                    // key.
                    val tweetType = tweetContainer?.tweetBean?.tweetType
                    if (tweetType == "record") {
                        val tweetId = it.recording?.recordingId
                        if (tweetId != null) {
                            // Clearing the container first means the first concat source in
                            // loadTweet emits nothing, so the previous recording is not shown
                            // again before the new one arrives.
                            setTweetContainer(null)
                            loadTweet(tweetId, false)
                        }
                    }
                })
    }

    /**
     * Does nothing when no container is held.
     */
    private fun refreshView() {
        tweetContainer?.let {
            view?.showTweet(it)
        }
    }

    /**
     * Sends a recordingVote with an empty first argument, the current tweet id and the given
     * promotion id, with a loading indicator for the duration.
     */
    override fun loadDetail(promotionId: String) {
        if (tweetId == null) return
        view?.setLoading(true)
        val s = apiService.getApiService().recordingVote("", tweetId, promotionId)
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(object : ApiSubscriber<VoteResultBean>() {

                    override fun onSuccess(model: VoteResultBean) {
                        val dataInfo = model.dataInfo
                        if (dataInfo != null) {
                            // A "popup" style opens the data info view; any other style shows its
                            // tips as a toast when tips exist.
                            if (dataInfo.showStyle == "popup") {
                                view?.showDataInfo(dataInfo)
                            } else {
                                dataInfo?.tips?.let { showToast(it) }
                            }
                        }
                    }

                    // setLoading(false) is also called in both error callbacks.
                    override fun onFinish() {
                        view?.setLoading(false)
                    }

                    override fun showError(code: Int, errorMessage: String) {
                        view?.setLoading(false)
                        showToast(errorMessage)
                    }

                    override fun onNetworkError() {
                        view?.setLoading(false)
                        showToast(R.string.tip_unknown_error)
                    }
                })

        addDisposable(s.disposable)
    }

    /**
     * Called with the tweet id. Null, empty or repeated ids are skipped, and the id is recorded
     * before the request, so a failure is not retried for that id.
     */
    private fun loadRecordingVoteInfo(voteId: String?) {
        if (voteId.isNullOrEmpty()) return
        if (voteId == recordingVoteId) return
        recordingVoteId = voteId
        val s = apiService.getApiService().getRecordingVoteInfo("", voteId).compose(RxCache.passThroughTransformer()).subscribeWith(object : ApiSubscriber<RecordingVoteBean>() {

            override fun onSuccess(model: RecordingVoteBean) {
                view?.showRecordingVote(model)
            }

            override fun onFinish() {

            }

            override fun showError(code: Int, errorMessage: String) {

            }

            override fun onNetworkError() {

            }
        })
        addDisposable(s.disposable)
    }

    /**
     * Sends nothing to the vote API; it reports an error detail whose params join code and message
     * with a dash. Example: code 3 and msg "busy" give "3-busy".
     */
    override fun submitVote(giftId: Int, code: Int, msg: String) {
        val map = HashMap<String, Any?>()
        map["giftId"] = giftId
        map["module"] = "work"
        map["code"] = code
        map["message"] = msg
        val params = code.toString() + "-" + msg
        ErrorReporter.getInstance().reportErrorDetail("105001003", params, map)
    }


    /**
     * Last id passed to loadRecordingVoteInfo; reset by setIntent.
     */
    private var recordingVoteId: String? = null

    /**
     * Shows the given bean and makes no request.
     */
    override fun followStar(bean: Recordings.StarBean?) {
        if (bean != null) {
            view?.showStar(bean)
        }
    }

    /**
     * Read fresh from PlayerFacade on each call, so refresh sees whatever is playing at that
     * moment.
     */
    override fun getPlayer(): MediaItem? {
        return PlayerFacade.getCurrentRecord()
    }

    /**
     * Limits the body of onResume to the first resume of this presenter.
     */
    private var rewardChecked: Boolean = false
    /**
     * Read on first access and then fixed. Either a true boolean extra or the string "true"
     * enables it.
     */
    private val addComment: Boolean by lazy {
        this.intent2.getBooleanExtra("add_comment", false) || this.intent2.getStringExtra("add_comment") == "true"
    }

    override fun onResume() {

        if (rewardChecked) return
        rewardChecked = true
        // At most one guide is shown per page, the double click one after a delay
        val showLikeGuide = AppPreferences.needShowNewContentPageDoubleClickGuide2
        if (showLikeGuide) {
            // The like guide shows only after five seconds, and the flag is checked again when it
            // fires, since it may have changed meanwhile.
            addDisposable(AndroidSchedulers.mainThread().scheduleDirect({
                runOnce {
                    if (AppPreferences.needShowNewContentPageDoubleClickGuide2) {
                        view?.showLikeCount(3)
                        AppPreferences.needShowNewContentPageDoubleClickGuide = false
                    }
                }
            }, 5, TimeUnit.SECONDS))
        }
        val showSwipeGuide = AppPreferences.needShowNewContentPageSwipeRightGuide2
        if (showSwipeGuide) {
            // Example: a stored count of 0 gives times 1, which is below 2, so 2 is written and no
            // guide shows; a stored count of 1 gives times 2 and shows the swipe guide.
            val times = AppPreferences.enterNewContentPageTimes2 + 1
            if (times < 2) {
                AppPreferences.enterNewContentPageTimes = times + 1
            } else {
                // Runs synchronously, so on such a resume it takes runLock before the delayed like
                // guide fires, which then does nothing.
                runOnce {
                    AppPreferences.needShowNewContentPageSwipeRightGuide = false
                    view?.showLikeCount(2)
                }
            }
        }
        // The left swipe guide is considered only when neither other guide is flagged.
        if (!showLikeGuide && !showSwipeGuide && AppPreferences.needShowNewContentPageSwipeLeftGuide2) {
            runOnce {
                view?.showLikeCount(1)
                AppPreferences.needShowNewContentPageSwipeLeftGuide = false
            }
        }

    }

    /**
     * Returns the push flag set in setIntent, not any player state.
     */
    override fun isPlaying(): Boolean {
        return fromPush
    }

    /**
     * Returns the notification flag set in setIntent.
     */
    override fun isLiked(): Boolean {
        return fromNotification
    }

    /**
     * Called from loadTweet with the tweet's recording id. It calls fetchStarRankingInfo on
     * apiService itself, and any failure is silent.
     */
    private fun loadStarBean(userId: String) {
        val c = apiService.fetchStarRankingInfo(userId)
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(object : ApiSubscriber<Recordings.StarBean>() {
                    override fun onSuccess(model: Recordings.StarBean) {
                        view?.showStar(model)
                    }

                    override fun showError(code: Int, errorMessage: String?) {
                    }

                    override fun onFinish() {
                    }

                    override fun onNetworkError() {
                    }
                })
        addDisposable(c.disposable)

    }

    companion object {
    }

    /**
     * Never reset, so runOnce runs at most one runnable in the presenter's lifetime; later calls
     * return at once.
     */
    private var runLock = false
    private fun runOnce(runnable: Runnable) {
        if (runLock) return
        runLock = true
        runnable.run()
    }

    /**
     * Reports a view of the held tweet through reportSmView, skipping when the same non-empty id
     * was last reported. lastTweetId is updated before the call, so a failed report is not resent
     * for that id; the result is only logged.
     */
    override fun retry() {
        if (!lastTweetId.isNullOrEmpty() && lastTweetId == tweetContainer?.tweetBean?.tweetId) {
            return
        }
        lastTweetId = tweetContainer?.tweetBean?.tweetId
        QuasaToApplication.getApplicationComponent().api().reportSmView(lastTweetId, object : ApiCallbackBase<ad>() {
            override fun onSuccess(t: ad?) {
                Logger2.debug("view2Tweet--->onSuccess--->lastTweetId:$lastTweetId")
            }

            override fun onError(errorMessage: String?) {
                Logger2.debug("view2Tweet--->onFailure--->lastTweetId:$lastTweetId")
            }

        })
    }

    /**
     * Template of the first video; null when there are no videos or no tweet bean.
     */
    override fun getGroupTemplate(): GroupTplBean? {
        return tweetContainer?.tweetBean?.videos?.getOrNull(0)?.videoTpl
    }

    /**
     * Returns the add_comment extra.
     */
    override fun isVoted(): Boolean {
        return addComment
    }

    /**
     * Set by start4 after the first load is started.
     */
    private var initialLoaded = false
    /**
     * Id of the last tweet reported by retry.
     */
    private var lastTweetId: String? = null

    init {
        this.apiService = QuasaToApplication.getApplicationComponent().api()
    }
}
