/*
 * Runs a tweet's video detail screen. It reads the tweet id, container and log data from a bundle
 * and drives the shared player. It turns the player's progress callbacks into handler messages and
 * then into view events. It also keeps the shown tweet's counters in step with bus events. The
 * fields for playback, the pending request, lyric timing and the handler loop are shared by the
 * player callbacks, handleMessage and the network subscribers. The bundle must be assigned before
 * setIntent runs, and attachView starts the bus listeners. Every view event goes through
 * canShowDetail, so a view hidden by the adult-content check gets no onEvent calls.
 */
package com.lorrenia.quasato.detail.presenter2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Surface
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.tweet.action.TweetDislikedEvent
import com.lorrenia.quasato.common.action.getHttpClient
import com.lorrenia.quasato.common.action.likeTweet
import com.lorrenia.quasato.common.action.unlikeTweet
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentUpdateEvent
import com.lorrenia.quasato.detail.event.RepostCancelEvent
import com.lorrenia.quasato.detail.event.RepostEvent
import com.lorrenia.quasato.detail.presenter.TweetVideoView
import com.lorrenia.quasato.detail.presenter.VideoPresenter
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap

/**
 * The presenter is its own handler callback, lyric download callback and player progress listener,
 * so handler messages, lyric results and player actions all arrive in this class.
 */
class TweetDetailPresenter3(logParam: LogSource) :
    VideoPresenter(logParam),
    Handler.Callback, LyricDownloader.Callback, Playback.ProgressListener {

    companion object

    private val logParam: LogSource
    private var user: UserModel? = null
    /**
     * Holds the player's mute flag as it was before playVideo forced mute on; pause writes it
     * back.
     */
    private var playing: Boolean = false
    /**
     * Length of the lyric window, lyricEnd minus lyricStart; it stays 0 until loadLyric runs, so
     * handleMessage pushes no lyric progress before then.
     */
    private var lyricDuration: Long = 0L
    /**
     * Shared by seekForward and onPrepared so a second like request is ignored while one is in
     * flight; every terminal callback clears it.
     */
    private var requestPending: Boolean = false
    /**
     * Built with this presenter as callback and with no looper argument, so it posts to the looper
     * of the thread that constructs the presenter.
     */
    private val handler = Handler(this)
    private var tweetId: String = ""

    private val lyricDownloader = LyricDownloader()

    /**
     * Passed to openUri as true only on the first playVideo call; later resumes pass false.
     */
    private var firstPlay = true
    /**
     * Offset added to the player position when lyric progress is reported.
     */
    private var lyricStart: Long? = 0L

    /**
     * Must be assigned before setIntent, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bundle: Bundle

    override fun setIntent(intent: Intent?) {

        super.setIntent(intent)

        tweetId = bundle.getString("sm_id")
        tweetContainer = bundle.getParcelable("extra_tweet_container")
        tweetTrendLog = bundle.getParcelable("key_tweet_log_params")
        looping = bundle.getBoolean("from_push")
        // mediaType is derived only when not opened from push. A repost of an "image" tweet gives
        // "repost_image", a repost with no type gives "repost_video", a plain tweet gives its own
        // type or "video". A container without a tweetBean gives "video", and a null container
        // leaves mediaType unchanged.
        if (!looping)
            tweetContainer?.let { container ->
                mediaType = container.tweetBean?.let {
                    if (it.repost != null) {
                        "repost_" + (it.repost?.tweetType ?: "video")
                    } else {
                        it.tweetType ?: "video"
                    }
                } ?: "video"
            }
    }


    init {
        this.logParam = logParam
    }

    override fun bindUser(user: UserModel?) {
        this.user = user
    }

    override fun attachView(view: TweetVideoView?) {
        super.attachView(view)
        // Bus listeners start on attach, and their disposables go to addDisposable.
        subscribeEvents()
        // When the adult-content check hides this tweet, the view is told at once through onStop3.
        if (!canShowDetail()) {
            this.view?.onStop3()
        }
    }

    override fun resume() {
        super.resume()
        // Does nothing unless the first video has a mediaUrl.
        playVideo()
    }

    private fun playVideo() {
        tweetContainer?.tweetBean?.videos?.getOrNull(0)?.mediaUrl?.let {
            getPlayerInstance().apply {
                addStateListener(this@TweetDetailPresenter3)
                // Log params are built at open time, so they reflect mediaType and tweetTrendLog
                // as set by setIntent.
                openUri(it, firstPlay = firstPlay, logParams = buildLogParams())
                firstPlay = false
                // Saves the current mute flag into playing before forcing mute on; pause restores
                // it.
                playing = isMuted
                isMuted = true
                // 根据权限控制播放状态
                if (canShowDetail()) {
                    pause()
                } else {
                    stop()
                }
                // Starts the self-rescheduling lyric progress loop handled by message 3 in
                // handleMessage.
                handler.sendEmptyMessage(3)
            }
        }
    }

    override fun pause() {
        getPlayerInstance().apply {
            // Detaches the listener, restores the saved mute flag and stops the player.
            removeStateListener(this@TweetDetailPresenter3)
            isMuted = playing
            stop()
        }
        // Clears every pending message, including the message 3 loop, which would otherwise keep
        // updating the view after pause.
        handler.removeCallbacksAndMessages(null)
        super.pause()
    }

    override fun onCompletion() {
        getPlayerInstance().logPageFinished()
    }

    override fun play() {
        // Reloads the tweet with fromPush true, so a push-opened screen also restarts playback in
        // onData.
        fetchTweet(true)
    }

    override fun pause4() {
        // The player pauses only when autoPlayEnable emits; errors are swallowed.
        addDisposable(UserManager.autoPlayEnable(true).subscribe({ getPlayerInstance().pause() }, { }))
    }

    override fun setSurface(surface: Surface) {
        getPlayerInstance().setSurface(surface)
    }

    override fun releaseSurface(surface: Surface) {
        getPlayerInstance().clearSurface(surface)
    }

    override fun setMuted(muted: Boolean) {
        // muted true logs "play" and pauses the player; false logs "pause" and stops it.
        if (muted) {
            logPlayEvent(true)
            getPlayerInstance().pause()
        } else {
            logPlayEvent(false)
            getPlayerInstance().stop()
        }
    }

    override fun stop4() {
        tweetContainer?.let {
            view?.showContainer(it)
        }
    }

    override fun seekForward() {
        // Returns early while any like request is pending.
        if (requestPending) return
        tweetContainer?.tweetBean?.let {
            // Logged before the request, so the event name reflects the like state before the
            // toggle.
            logLikeEvent()
            requestPending = true
            (if (it.isLiked) ::unlikeTweet else ::likeTweet)(it.tweetId ?: "")
                    .compose((RxCache.passThroughTransformer()))
                    .subscribe({ requestPending = false }, { requestPending = false },
                            { requestPending = false })
        }
    }

    override fun seekBackward() {
        this.tweetContainer?.let {
            view?.updateContainer(it)
        }
    }

    override fun showControls() {
        this.tweetContainer?.let {
            view?.showCover(it)
        }
    }

    override fun hideControls() {
        // Does nothing when no user is bound or the user is already followed.
        user?.let {

            if (!it.isFollowed) {
                // Joins the presenter's hash code and the user id, e.g. hash 12345 and userID "u9"
                // give "12345u9".
                var id = "${this.hashCode()}${it.userID}"
                object : ApiSubscriber<FollowResponseBean>() {
                    override fun onData(model: FollowResponseBean) {
                        showToast(ResourceUtils.getString(R.string.follow_success))
                    }

                    /**
                     * Calls onComplete on the view, then shows the server message, or the
                     * follow_fail string when that message is null or empty.
                     */
                    override fun showError(code: Int, errorMessage: String?) {
                        view?.onComplete()
                        val msg = if (errorMessage.isNullOrEmpty())
                            ResourceUtils.getString(R.string.follow_fail)
                        else
                            errorMessage
                        showToast(msg)
                    }

                    override fun onFinish() {
                    }

                    override fun onNetworkError() {
                        view?.onComplete()
                        showToast(ResourceUtils.getString(R.string.network_error_toast))
                    }

                }.apply {
                    // Subscribes first, then registers the subscriber's disposable so it is
                    // disposed with the presenter.
                    UserManager.follow(id, it.userID ?: "").subscribe(this)
                    addDisposable(disposable)
                }
            }
        }
    }

    override fun onProgress(mp: Playback, action: Int) {
        // Action -1 cancels pending messages 1 and 2 and dispatches event 0. Actions 21 and 23
        // post message 1 and dispatch event 2 with true or false. Action 11 schedules message 2
        // after 500 ms, and action 12 posts message 1. So a 12 that arrives within 500 ms of an 11
        // cancels the delayed (1, true) dispatch.
        when (action) {
            -1 -> {
                handler.removeMessages(1)
                handler.removeMessages(2)
                dispatchEvent(0)
            }
            21 -> {
                handler.sendEmptyMessage(1)
                dispatchEvent(2, true)
            }
            23 -> {
                handler.sendEmptyMessage(1)
                dispatchEvent(2, false)
            }
            11 -> {
                handler.sendEmptyMessageDelayed(2, 500)
            }
            12 -> {
                handler.sendEmptyMessage(1)
            }
        }
        // Runs after every action, including ones that match no branch.
        view?.setLoading(mp.isSeekable)
    }

    override fun handleMessage(msg: Message): Boolean {
        msg.let {
            when (it.what) {
                1 -> {
                    // Removing 2 here keeps a delayed message 2 from action 11 from firing after
                    // event (1, false) has been dispatched.
                    handler.removeMessages(1)
                    handler.removeMessages(2)
                    dispatchEvent(1, false)
                }
                2 -> {
                    dispatchEvent(1, true)
                }
                3 -> {
                    // refreshes the lyric progress every 200 ms
                    handler.removeMessages(3)
                    // Progress is pushed only while the position is below lyricDuration. The
                    // second value adds lyricStart, e.g. position 3000 with lyricStart 15000 gives
                    // 18000.
                    if (getPlayerInstance().currentPosition < lyricDuration)
                        view?.updateProgress(getPlayerInstance().currentPosition, getPlayerInstance().currentPosition
                                + (lyricStart
                                ?: 0L))
                    handler.sendEmptyMessageDelayed(3, 200)
                }
            }
        }
        // Returning true marks every message as handled, so Handler does not run its own
        // handleMessage.
        return true
    }

    override fun onPrepared() {
        // Shares requestPending with seekForward, so this like is skipped while a toggle is in
        // flight.
        if (requestPending) return

        requestPending = true
        logLikeEvent()
        // Always sends a like, never an unlike, for the id read from the bundle.
        likeTweet(tweetId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(data: EmptyResponse) {
                        requestPending = false
                    }

                    override fun showError(code: Int, errorMessage: String?) {
                        requestPending = false
                    }

                    override fun onNetworkError() {
                        requestPending = false
                    }

                    override fun onFinish() {
                        // The logged result depends only on the inherited mode flag, not on which
                        // callback ran before onFinish.
                        if (mode) {
                            logDoubleLike("success")
                        } else {
                            logDoubleLike("failed")
                        }
                    }
                })
    }

    private fun fetchTweet(fromPush: Boolean) {
        // Only push-opened screens with fetchTweet(true) get onResume4 before the request and the
        // onError, playVideo, onPause4 sequence after it.
        if (fromPush && looping) view?.onResume4()
        object : ApiSubscriber<TweetContainerBean>() {
            override fun onData(model: TweetContainerBean) {
                tweetContainer = model
                if (looping && fromPush) {
                    view?.onError()
                    playVideo()
                    view?.onPause4()
                }
                // Lyrics and tweet display run on every successful load, whatever fromPush and
                // looping are.
                loadLyric(model)
                val tweet = model.tweetBean
                tweet?.let {
                    // A repost is shown in place of the wrapping tweet when one exists.
                    view?.showTweet(it.repost ?: it)
                }
            }

            override fun showError(code: Int, errorMessage: String?) {
                // Errors reach the user only in the push-and-looping case; otherwise they are
                // silent.
                if (fromPush && looping) {
                    showToast(errorMessage)
                    view?.onPause4()
                }
            }

            override fun onNetworkError() {
                if (fromPush && looping) {
                    view?.onPause4()
                    view?.onStart3()
                }
            }

            override fun onFinish() {

            }

        }.apply {
            // The subscriber object receives the response, and its disposable is registered after
            // subscription.
            getHttpClient().tweet.getTweet(tweetId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(this)
            addDisposable(disposable)
        }
    }

    private fun loadLyric(model: TweetContainerBean) {
        // Only the first video's bgm is used, and only when lyricShow is set. Start 15000 and end
        // 45000 give a duration of 30000. A null end with start 15000 gives -15000, so no lyric
        // progress is shown.
        model.tweetBean?.videos?.getOrNull(0)?.videoBgmBean?.let {
            if (it.lyricShow) {
                lyricStart = it.lyricStart
                lyricDuration = (it.lyricEnd ?: 0L) - (it.lyricStart ?: 0L)
                // Passing this makes the downloader report to onLyricLoaded or onLyricError.
                lyricDownloader.download(it.tweetBean?.recoding?.song?.lyric_url, it.tweetBean?.recoding?.song?.id, this)
            }
        }
    }

    private fun subscribeEvents() {

        RxBus.getDefault().toObservable(FollowEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.userId == event.userID) {
                            it.user?.isFollowed = event.isFollow
                            view?.showTweet(it)
                        }
                    }
                }.apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(NamedFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.name) {
                            // Enabled adds one like and disabled removes one, e.g. likeNum 10
                            // becomes 11 or 9.
                            it.likeNum += if (event.isEnabled) 1 else -1
                            it.isLiked = event.isEnabled
                            view?.setPlaybackState(it.isLiked, true)
                            view?.showTweet(it)
                        }
                    }
                }.apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(TweetDislikedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId)
                            // A disliked or deleted match calls onStart3 on the view and leaves
                            // the bean unchanged.
                            view?.onStart3()
                    }
                }
                .apply {
                    addDisposable(this)
                }
        RxBus.getDefault().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId)
                            view?.onStart3()
                    }
                }
                .apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(RepostEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            // RepostEvent and TweetWithActionEvent both add one repost.
                            it.repostNum += 1
                            view?.showTweet(it)
                        }
                    }
                }.apply {
                    addDisposable(this)

                }

        RxBus.getDefault().toObservable(TweetWithActionEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweet?.tweetId) {
                            it.repostNum += 1
                            view?.showTweet(it)
                        }
                    }
                }
                .apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(CommentAddEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.comment?.tweetId) {
                            it.commentNum += 1
                            view?.showTweet(it)
                        }
                    }
                }
                .apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(CommentUpdateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        // An updated comment only redraws; counts stay the same.
                        if (it.tweetId == event.comment?.tweetId) {
                            view?.showTweet(it)
                        }
                    }
                }
                .apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(CommentDeleteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            it.commentNum -= 1
                            view?.showTweet(it)
                        }
                    }
                }
                .apply {
                    addDisposable(this)
                }

        RxBus.getDefault().toObservable(RepostCancelEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    tweetContainer?.tweetBean?.let {
                        if (it.tweetId == event.tweetId) {
                            it.repostNum -= 1
                            view?.showTweet(it)
                        }
                    }
                }
                .apply {
                    addDisposable(this)
                }
    }

    /**
     * 判断是否需要显示内容
     */
    private fun canShowDetail(): Boolean {
        // Returns true for an adult user. Otherwise it returns false only when the tweet is marked
        // adult, is not the viewer's own, and the cached config's switchVisibleDetail is true. A
        // missing user, tweet or config falls through to true.
        val currentUser = UserManager.user
        val isRoot = currentUser?.isAdult ?: false
        // 用户已经满18岁
        if (isRoot) {
            return true
        } else if ((tweetContainer?.tweetBean?.isAdult == true && !UserManager.isMineUId(tweetContainer?.tweetBean?.userId))) {
            val contentConfig = ConfigManager.getCachedContentConfig()
            // 如果18以下并且没有权限看成人内容
            if (contentConfig?.nvConfig?.switchVisibleDetail == true) {
                return false
            }
        }
        return true
    }

    private fun dispatchEvent(event: Int, vararg args: Any?) {
        // Events are dropped, not queued, while the detail is hidden.
        if (canShowDetail()) {
            view?.onEvent(event, *args)
        }
    }

    private fun buildLogParams(): MutableMap<String, Any?> {
        // A new map on every call, so logDoubleLike can add "result" without touching other
        // events' params.
        val params = HashMap<String, Any?>()
        params["container_type"] = mediaType
        params["sm_id"] = tweetId
        params["adult_content"] = BaseUserModel.getAdultContentLogType(tweetContainer?.tweetBean?.grade)
        // The map is handed to TweetTrendLogBean.toParams together with tweetTrendLog.
        TweetTrendLogBean.toParams(params, tweetTrendLog)
        return params
    }

    /**
     * 视频播放与暂停事件
     */
    private fun logPlayEvent(play: Boolean) {
        val params = buildLogParams()
        EventLogger.getInstance().logEvent(logParams.pageName,
                if (play) "play" else "pause",
                logParams.sourceName,
                params)
    }

    /**
     * 点赞与取消点赞事件
     */
    private fun logLikeEvent() {
        val params = buildLogParams()
        EventLogger.getInstance().logEvent(logParams.pageName,
                if (tweetContainer?.tweetBean?.isLiked != true) "like" else "unlike",
                logParams.sourceName,
                params)
    }

    /**
     * Called from the onFinish of onPrepared's like request, with "success" or "failed".
     */
    public fun logDoubleLike(result: String) {
        val params = buildLogParams()
        params["result"] = result
        EventLogger.getInstance().logEvent(logParams.pageName,
                "double_like",
                logParams.sourceName,
                params)
    }

    override fun onLyricLoaded(info: LyricInfo?) {
        Logger.d("lyric download success!!!")
        // The info, which may be null, is passed to the view as is.
        view?.showLyric(info)
    }

    override fun onLyricError(code: Int, message: String?) {
        // A failed download is only logged; the view is not told.
        Logger.d("lyric download failed:" + code + "<---->" + message)
    }
}
