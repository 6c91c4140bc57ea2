/*
 * Turns item actions from the trend tweet music list into playback, profile navigation, follow and
 * unfollow requests, and log events. The pageName, sourceTag and playlistId passed in at
 * construction are stored and reused in every player config and log call, so each action is
 * recorded against the same page and source. Playback mostly goes through playRecording, which
 * builds a PlayerConfig from a LogRecordBean and hands it to PlayerFacade; item taps and fresh
 * cover taps also post a PlayRequestEvent on RxBus with the playlist id and position. Network
 * subscriptions from onFollowClicked, onUnfollowed and the nested FollowClickConsumer are
 * collected in one lazily created CompositeDisposable through addDisposable.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.SayHelloRequest
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter3
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * M is bound to TrendTweetMusicViewModel so the handler can read tweetBean, user, music, theMusic
 * and tweetId from any item. followTag and httpClient are private vals because FollowClickConsumer
 * reaches them through its handler reference.
 */
class TrendTweetActionHandler<M : TrendTweetMusicViewModel>(
    pageName: String?,
    sourceTag: String?,
    private val followTag: String,
    playlistId: String?,
    private val httpClient: QuasatoApiClient,
    private val fragmentManager: FragmentManager?
) : TrendTweetMusicAdapter3.ItemActionListener<M> {
    /**
     * Stays null until the first request is subscribed; addDisposable creates it on demand.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * The init block overwrites these empty-string defaults with the constructor arguments, so a
     * null argument leaves the field null rather than empty.
     */
    private var pageName: String? = ""
    private var sourceTag: String? = ""
    private var playlistId: String? = ""

    init {
        this.pageName = pageName
        this.sourceTag = sourceTag
        this.playlistId = playlistId
    }

    /**
     * Only index is forwarded, and playTweetItem uses it as both the logged position and the
     * PlayRequestEvent position.
     */
    override fun onItemClicked(context: Context, position: Int, model: M, index: Int) {
        playTweetItem(context, model, index)
    }

    fun playTweetItem(context: Context, model: M, position: Int) {
        // The topic id is filled in only when the context is a TopicDetailActivity; otherwise it
        // is null.
        val trendLog = TweetTrendLogBean(pageName, position.toString(), model.grade, model.tweetBean?.rInfo, (context as? TopicDetailActivity)?.topicId)
        // Repeat count 0 here, while a long click passes 2; the same helper serves both paths.
        playRecording(model.theMusic, 0, trendLog)
        // Posted whether or not playRecording found a recording to play.
        RxBus.getInstance().post(PlayRequestEvent(playlistId, position))
    }

    override fun onUserAvatarClicked(context: Context, userId: String?) {
        // Avatar and name clicks take the same path to the profile screen.
        openWithLogRecord(context, userId)
    }

    override fun onUserNameClicked(context: Context, userId: String?) {
        openWithLogRecord(context, userId)
    }

    override fun onItemLongClicked(context: Context, model: M, position: Int) {
        // A repost's recording takes priority over the tweet's own recording.
        val recoding = model.tweetBean?.repost?.recoding ?: model.tweetBean?.recoding
        val trendLog = TweetTrendLogBean(pageName, position.toString(), model.grade, model.tweetBean?.rInfo, (context as? TopicDetailActivity)?.topicId)
        playRecording(recoding, 2, trendLog)
    }


    override fun onCoverClicked(context: Context, model: M, position: Int) {
        // When the media already loaded has the same smId as this tweet, the cover acts as a
        // play/pause toggle and no new playback request is made.
        val media = PlayDataManager.getCurrentMedia()
        if (media?.smId == model.tweetId) {
            val controller = PlayerController.get()
            // A paused player is handed to syncPlaybackState, and a playing one is paused; this
            // branch posts no PlayRequestEvent.
            if (controller.isPaused) {
                controller.syncPlaybackState()
            } else {
                controller.pause()
            }
        } else {
            // Unlike playRecording, this uses the three-argument LogRecordBean.obtain with -1 and
            // logs a fixed "explore" page, grade "0" and an empty topic id. It also plays
            // model.music through the deferred call.
            val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(pageName, sourceTag, -1))
            val trendLog = TweetTrendLogBean("explore", position.toString(), "0", model.tweetBean?.rInfo, "")
            config.setTrendLog(trendLog)
            PlayerFacade.playRecordingDeferred(model.music, config, "source_main_feature")
            RxBus.getInstance().post(PlayRequestEvent(playlistId, position))
        }
    }

    /**
     * After a login check, says hello to the item's author unless it is the current user.
     */
    override fun onItemPlayed(model: M) {
        // Nothing happens for an item without a user; the Boolean emitted by requireLogin(false)
        // decides in the consumer whether to continue.
        model.user?.let {
            LoginStatusHelper(StateManager.getInstance().currentActivity).requireLogin(false)
                .subscribe(FollowClickConsumer(it, this, model))
        }
    }


    /**
     * T is generic but accept casts it to Boolean, so the upstream must emit Boolean values or the
     * cast throws ClassCastException.
     */
    class FollowClickConsumer<T : Any>(
        private val user: UserModel,
        private val handler: TrendTweetActionHandler<*>,
        private val model: TrendTweetMusicViewModel
    ) :
        Consumer<T> {
        @Throws(Exception::class)
        override fun accept(t: T) {
            handleFollowResult(t as Boolean)
        }

        private fun handleFollowResult(result: Boolean) {
            // A false login result ends here, with no toast and no state change.
            if (!result) {
                return
            }

            if (user.userID == UserManager.getCurrentUserId()) {
                // 不能关注自己
                showToast(R.string.music_journey_tips)
                return
            }
            // The request is sent only for a user not yet followed. Ids are parsed with toLong, so
            // a non-numeric id throws NumberFormatException, while a null id becomes 0.
            if (!user.isFollowed && user.userID != UserManager.getCurrentUserId()) {
                object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(model: EmptyResponse) {
                        // The FollowEvent is posted only after a successful response and carries
                        // the handler's followTag.
                        val userId = user.userID ?: "0L"
                        val tag = handler.followTag
                        RxBus.getInstance().post(FollowEvent(userId, true, tag))
                    }

                    override fun showError(code: Int, msg: String?) {

                    }

                    override fun onFinish() {

                    }

                    override fun onNetworkError() {

                    }

                }.let {
                    handler.httpClient.sayHello(
                        SayHelloRequest(
                            model.tweetId?.toLong() ?: 0L,
                            user.userID?.toLong() ?: 0L
                        )
                    )
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(it)
                    // The subscription is registered with the owning handler, not held by the
                    // consumer.
                    handler.addDisposable(it.disposable)
                }
            }
            // Set right after the request is dispatched, without waiting for the response, so a
            // repeat call for the same user skips the request.
            user.isFollowed = true
        }
    }


    override fun onFollowClicked(userId: String?, params: Map<String, Any?>) {
        // A null or empty id sends no request and logs nothing.
        if (userId.isNullOrEmpty()) return
        // Results are logged in onFinish with a copy of params made by toMutableMap, so the logger
        // gets its own map.
        object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))
            }

            override fun onFinish() {
                TrendLogger.reportResultWithDataSource(params.toMutableMap(), userId, UserManager.getCurrentUserId(), mode, pageName, sourceTag)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // A non-empty server message is shown as is; otherwise the generic follow_fail
                // string is used.
                val message = if (errorMessage.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else errorMessage
                showToast(message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

        }.let {
            // followTag is passed with every follow and unfollow request made from this handler.
            UserManager.follow(followTag, userId)
                .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    override fun onUnfollowed(userId: String?, params: Map<String, Any?>) {
        // Unlike onFollowClicked, only null is rejected here, so an empty id is still sent to
        // unfollow.
        userId ?: return
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
            }

            override fun onFinish() {
                TrendLogger.reportResult(params.toMutableMap(), userId, UserManager.getCurrentUserId(), mode, pageName, sourceTag)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                val message = if (errorMessage.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else errorMessage
                showToast(message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

        }.let {
            UserManager.unfollow(followTag, userId)
                .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    override fun onItemExposed(model: M, logParams: Map<String, Any?>) {
        // The exposure, like and hide callbacks differ only in the event name ("chat", "hello",
        // "image"); a null sourceTag is logged as an empty string.
        EventLogger.getInstance().log(pageName, "chat", sourceTag ?: "", logParams)
    }

    override fun onItemLiked(model: M, logParams: Map<String, Any?>) {
        EventLogger.getInstance().log(pageName, "hello", sourceTag ?: "", logParams)
    }


    override fun onItemHidden(logParams: Map<String, Any?>) {
        EventLogger.getInstance().log(pageName, "image", sourceTag ?: "", logParams)
    }


    override fun onItemDetached(params: Map<String, @JvmSuppressWildcards Any?>) {
        // The params map is passed straight through, while the other TrendLogger callers below
        // pass a mutable copy.
        TrendLogger.reportEvent("voice", params)
    }

    override fun onItemShown(params: Map<String, @JvmSuppressWildcards Any?>) {

        // Shown and tapped items log the same data through different TrendLogger calls; tapping
        // uses reportCardDataSourceAndFlush.
        TrendLogger.reportCardDataSource(params.toMutableMap(), pageName, sourceTag)
    }

    override fun onItemTapped(params: Map<String, @JvmSuppressWildcards Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(), pageName, sourceTag)
    }

    override fun onItemHeld(params: Map<String, @JvmSuppressWildcards Any?>) {
        TrendLogger.reportCommentButton(params.toMutableMap(), pageName, sourceTag)
    }

    override fun onSayHiClicked(userId: String?, logParams: Map<String, @JvmSuppressWildcards Any?>) {
        // Both say-hi and chat clicks only log; neither sends a request.
        TrendLogger.reportUserAvatar(logParams.toMutableMap(), userId, pageName, sourceTag)
    }

    override fun onChatClicked(userId: String?, logParams: Map<String, @JvmSuppressWildcards Any?>) {

        TrendLogger.reportUserName(logParams.toMutableMap(), userId, pageName, sourceTag)
    }


    private fun openWithLogRecord(context: Context, userId: String?) {
        // A LogRecordBean is built only when the context implements LogSource; otherwise the
        // navigator receives null.
        val log = if (context is LogSource) {
            LogRecordBean(context.getCurrentPageName(), context.getSourceName(), 0)
        } else {
            null
        }
        ProfileNavigator.openProfile(context, userId, log)
    }

    /**
     * is_binary is used as the repeat count: 0 from an item click, 2 from a long click. With null
     * recordings no config is built and nothing plays.
     */
    private fun playRecording(recordings: Recordings?, is_binary: Int, trendLog: TweetTrendLogBean) {
        recordings?.let {
            val config = PlayerConfig
                    .createFromLogRecord(LogRecordBean.obtain(pageName, sourceTag))
            config.setAutoPlay(true)
            config.setRepeatCount(is_binary)
            config.setTrendLog(trendLog)
            PlayerFacade.playRecording(it, config, sourceTag)
        }
    }

    /**
     * Creates the container on first use so that every later subscription lands in the same
     * CompositeDisposable.
     */
    private fun addDisposable(d: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(d)
    }

}
