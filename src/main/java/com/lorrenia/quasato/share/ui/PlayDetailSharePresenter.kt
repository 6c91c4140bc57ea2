/*
 * Serves the play-detail function panel for one shown item. The host stores a recording, tweet,
 * picture, user, trend log and context through the setter-style overrides, and setTabIndex sets
 * actionType, which the action hooks read at click time to pick a recording (0 or 2), picture (1)
 * or tweet (3, plus 4 for delete) variant. Most variants build a params map and send one request
 * through an ApiSubscriber whose disposable goes to addDisposable. On the answer they update the
 * cached bean, post an RxBus event, toast, log a click with result success or failed, and call
 * view's showError. Comment toggles change the bean before the request and undo it in the failure
 * callbacks, while pin changes happen only after success. The click logs cast the stored context
 * to LogParamsInterface, so openTweetDetail has to run before any action's callback does.
 */
package com.lorrenia.quasato.share.ui

import android.Manifest
import android.content.Context
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.share.model.PlayDetailUnwantedEvent
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.picture.clearPictureCompliance
import com.lorrenia.quasato.picture.favoritePicture
import com.lorrenia.quasato.picture.markPictureCompliant
import com.lorrenia.quasato.picture.unfavoritePicture
import com.lorrenia.quasato.picture.PictureIdEvent
import com.lorrenia.quasato.picture.PictureStateEvent
import com.lorrenia.quasato.recording.favoriteRecording
import com.lorrenia.quasato.recording.publishRecording
import com.lorrenia.quasato.recording.unfavoriteRecording
import com.lorrenia.quasato.recording.unpublishRecording
import com.lorrenia.quasato.recording.RecordingPrivacyEvent
import com.lorrenia.quasato.tweet.action.TweetActions
import com.lorrenia.quasato.album.AlbumCoverOption
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.FavoriteBean
import com.lorrenia.quasato.comment.input.model.CommentStatusEvent
import com.lorrenia.quasato.detail.bean.StickyBean
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.StringFlagPair
import com.lorrenia.quasato.player.log.PlayTrackReporter
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playlist.db.RecentPlaylistRepository
import com.lorrenia.quasato.reported.ReportHelper
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.task.d.EventRewardHelper
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.HashMap

/**
 * Each overridden SharePresenter hook carries one panel action. loadData unpins and refresh pins.
 * onFollowClick closes comments and onLikeClick opens them. onCommentClick makes the item private
 * and onRepostClick makes it public. onDeleteClick deletes, shareLink opens the album cover flow
 * and setProgressVisible toggles favorite. setTrendLog marks the item unwanted and onShareClick
 * reports it. dismissDialog follows the shown user and onReportClick unfollows them. Callers can
 * see this mapping only in the bodies below.
 */
class PlayDetailSharePresenter : SharePresenter() {

    // 跟踪日志
    private var trendLog: TweetTrendLogBean? = null
    /**
     * Set by showRecording. Read by the actionType 0 and 2 branches, and also by dismissDialog and
     * onReportClick, which add its smId to the follow and unfollow params when it is present.
     */
    private var recording: RecordingBean? = null
    /**
     * Set by showTweet together with tweetType. Its id drives the actionType 3 and 4 branches.
     * resetState and dislikeRecording also read it for sm_id.
     */
    private var tweet: TweetBean? = null
    /**
     * Set by showPicture and read only by the actionType 1 branches, including the picture report.
     */
    private var picture: PictureModel? = null
    /**
     * Set by showUser and returned by getCurrentUser. dismissDialog and onReportClick follow or
     * unfollow this user and do nothing while it is null. Their callbacks write its isFollowed
     * flag after success.
     */
    private var user: UserModel? = null
    // 0、2 为作品，1 为图片，3、4 为动态
    private var actionType = 0
    /**
     * Returned by getSourceName and added as container_type in the dislike and report params. It
     * is derived in showTweet and stays null until a tweet with a type is shown.
     */
    private var tweetType: String? = null
    /**
     * Set only by openTweetDetail. Most click logs cast it to LogParamsInterface for the source
     * name, so it has to be set, and implement that interface, before a request's callback runs.
     * The favorite toggles for tweets and pictures cast their own context argument instead.
     */
    private var context: Context? = null

    /**
     * Taken from the application component when the presenter is constructed. It serves the sticky
     * lookup, the recording comment status, picture privacy patches and picture deletion. The
     * other requests go through TweetActions or top-level functions.
     */
    private val api: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api()
    /**
     * First argument of most click logs. Nothing in this class reassigns it. The tweet and picture
     * unfavorite logs use the context's current page name instead.
     */
    private var pageName: String = "function_panel"


    /**
     * Whatever isDismiss holds, any instance posted on RxBus makes this presenter call view's
     * showError, through the subscription made in init.
     */
    data class PlayDetailDialogDismissEvent(val isDismiss: Boolean) {

    }

    /**
     * Runs once per presenter. The bus subscription is handed to addDisposable alongside the
     * request disposables, so it shares their lifetime. The event's isDismiss value is not read.
     */
    init {
        addDisposable(RxBus.getDefault().toObservable(PlayDetailDialogDismissEvent::class.java)
                .subscribe {
                    getView()?.showError()
                })
    }

    override fun getRecording(): RecordingBean? = recording

    fun getTweet(): TweetBean? = tweet

    fun getTrendLog(): TweetTrendLogBean? = trendLog

    /**
     * Returns whatever openTweetDetail last stored, or null if it was never called.
     */
    fun getContext(): Context? = context

    fun getPageName(): String = pageName

    /**
     * Stores the bean that most params builders copy in through TweetTrendLogBean toParams.
     * dislikeTweet and dislikeRecording use the bean passed to setTrendLog instead, and
     * toggleFavoriteRecording adds no trend log at all.
     */
    override fun logTrend(trendLog: TweetTrendLogBean?) {
        this.trendLog = trendLog
    }

    /**
     * Only stores the bean. Nothing is fetched or redrawn until an action hook runs.
     */
    override fun showRecording(recording: RecordingBean?) {
        this.recording = recording
    }

    /**
     * Replaces the user targeted by follow and unfollow. A later showUser call changes which user
     * the pending callbacks update, because they read this field when they complete.
     */
    override fun showUser(user: UserModel?) {
        this.user = user
    }

    /**
     * Only stores the picture for the actionType 1 branches.
     */
    override fun showPicture(picture: PictureModel?) {
        this.picture = picture
    }


    override fun getCurrentUser(): UserModel? {
        return user
    }

    /**
     * Container type for logs, derived from the tweet in showTweet rather than from actionType.
     */
    override fun getSourceName(): String? = tweetType

    /**
     * Stores the tweet and derives tweetType from it in one step, so the two fields always
     * describe the same tweet.
     */
    override fun showTweet(tweet: TweetBean?) {
        this.tweet = tweet
        // A repost is tagged with repost followed by the inner tweet's type. For example, a repost
        // wrapping a tweet of type text gives reposttext, and a repost without an inner tweet
        // gives repostnull through string templating. Any other tweet keeps its own type, and a
        // null tweet gives null.
        this.tweetType = if (tweet?.getTweetType() == "repost") "repost${tweet?.getRepost()?.getTweetType()}" else tweet?.getTweetType()
    }

    /**
     * Performs no navigation. It only keeps the context for the click logs of later actions.
     */
    override fun openTweetDetail(context: Context?) {
        this.context = context
    }

    /**
     * Stores the panel tab. Each dispatcher reads it when clicked, so changing it between clicks
     * redirects later actions to another item kind. Values outside 0 to 4 make every dispatcher a
     * no-op.
     */
    override fun setTabIndex(index: Int) {
        actionType = index
    }

    /**
     * ShareHelper2.resetShareState() runs before super.start4(), so the base start sees the cleared helper.
     */
    override fun start4() {
        ShareHelper2.resetShareState()
        super.start4()
    }

    /**
     * Fetches sticky state for the given id and passes model.sticky to view's setLoadingVisible,
     * treating null as false. All three failure callbacks are empty, so on error the view keeps
     * its current state and nothing is logged.
     */
    override fun showMessage(recordingID: String?) {
        val subscriber = object : ApiSubscriber<StickyBean>() {
            override fun onData(model: StickyBean) {
                view?.setLoadingVisible(model.sticky ?: false)
            }

            override fun showError(errorCode: Int, obj: String) {}
            override fun onFinish() {}
            override fun onNetworkError() {}
        }
        // A null recordingID is passed through to fetchTweetSticky unchanged. The subscriber's
        // disposable is registered after subscribe is called.
        api.fetchTweetSticky(recordingID)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Unpins the item. Values 0 and 2 go to pinRecording and 3 goes to pinTweet. Picture tab 1,
     * value 4 and any other value do nothing.
     */
    override fun loadData() {
        when (actionType) {
            0, 2 ->
                pinRecording()
            3 ->
                pinTweet()
        }
    }

    /**
     * Sends TweetActions.unpinTweet for the shown tweet's id. It returns early when offline, with
     * the no-network toast, or when there is no tweet or id. On success it clears the tweet's top
     * flag, toasts, posts StringFlagPair(id, false) and logs unpin.
     */
    private fun pinTweet() {
        if (!checkNetwork())
            return
        tweet?.getTweetId()?.also { tweetId ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweetId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    // pageName and the stored context's source name identify where the click came
                    // from. params holds sm_id, the trend log fields and result.
                    EventLogger.getInstance().logClick(pageName, "unpin", (context as LogParamsInterface).getSourceName(), params)
                    tweet?.setTop(false)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_unpin_tip_new))
                    // Other subscribers learn the id and its new pinned state, false here.
                    RxBus.getDefault().post(StringFlagPair(tweetId, false))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_unpin_fail_tip))
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "unpin", (context as LogParamsInterface).getSourceName(), params)
                }

                // A network error only toasts. The tweet keeps its top flag and no click is
                // logged.
                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {}
            }
            TweetActions.unpinTweet(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Sends the same unpin request as pinTweet, keyed by the recording's smId. Unlike pinTweet, it
     * has no checkNetwork gate, so it also runs offline.
     */
    private fun pinRecording() {
        // Bails out only when no recording is shown. A recording with a null smId is still sent,
        // and logged, as -1.
        recording ?: return

        val params = HashMap<String, Any?>().apply {
            put("sm_id", recording?.smId ?: "-1")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "unpin", (context as LogParamsInterface).getSourceName(), params)
                // has_pined is cleared only after the server confirms. On a failure the recording
                // keeps its previous flag.
                recording?.has_pined = false
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_unpin_tip_new))
                // Posts the raw smId, which can be null, not the -1 fallback that was sent to the
                // server.
                RxBus.getDefault().post(StringFlagPair(recording?.smId, false))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_unpin_fail_tip))
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "unpin", (context as LogParamsInterface).getSourceName(), params)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}
        }
        TweetActions.unpinTweet(recording?.smId ?: "-1").subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Pins the item. Values 0 and 2 go to unpinRecording and 3 goes to unpinTweet. All other
     * values do nothing.
     */
    override fun refresh() {
        when (actionType) {
            0, 2 ->
                unpinRecording()
            3 ->
                unpinTweet()
        }
    }

    /**
     * Sends TweetActions.pinTweet for the shown tweet's id. It checks the network and requires an
     * id. On success it sets the top flag, toasts, posts StringFlagPair(id, true) and logs pin.
     */
    private fun unpinTweet() {
        if (!checkNetwork()) return
        tweet?.getTweetId()?.let { tweetId ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweetId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "pin", (context as LogParamsInterface).getSourceName(), params)
                    // The top flag becomes true only after success, mirroring the false written by
                    // pinTweet.
                    tweet?.setTop(true)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_pin_tip_default))
                    RxBus.getDefault().post(StringFlagPair(tweetId, true))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_pin_fail_tip))
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "pin", (context as LogParamsInterface).getSourceName(), params)
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {}
            }
            TweetActions.pinTweet(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Pins by the recording's smId, with -1 when it is null. Like pinRecording it has no network
     * gate. has_pined becomes true and StringFlagPair(smId, true) is posted only on success.
     */
    private fun unpinRecording() {
        recording ?: return

        val params = HashMap<String, Any?>().apply {
            put("sm_id", recording?.smId ?: "-1")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "pin", (context as LogParamsInterface).getSourceName(), params)
                recording?.has_pined = true
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_pin_tip_default))
                RxBus.getDefault().post(StringFlagPair(recording?.smId, true))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_pin_fail_tip))
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "pin", (context as LogParamsInterface).getSourceName(), params)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}
        }
        TweetActions.pinTweet(recording?.smId ?: "-1").subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Closes comments. Values 0 and 2 go to the recording, 3 to the tweet and 1 to the picture.
     * Value 4 does nothing.
     */
    override fun onFollowClick() {
        when (actionType) {
            0, 2 ->
                closeRecordingComment()
            3 ->
                closeTweetComment()
            1 ->
                closePictureComment()
        }
    }

    /**
     * Tweet comment status uses 2 for closed and 1 for open. The bean is switched to 2 before the
     * request, so the panel reflects the change at once. Both failure callbacks put it back to 1.
     */
    private fun closeTweetComment() {
        if (!checkNetwork()) return
        tweet?.getTweetId()?.let { tweetId ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweetId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            // This write precedes the request. A server error also logs close_comment as failed,
            // while a network error only restores the status and toasts.
            tweet?.setCommentStatus(2)
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.turn_off_commenting))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                    tweet?.setCommentStatus(1)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_close_comment_error_tip))
                }

                override fun onNetworkError() {
                    tweet?.setCommentStatus(1)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {
                }
            }
            TweetActions.disableTweetComments(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Closes a picture's comments by calling clearPictureCompliance with its id. commentOpen is
     * cleared before the request and set back to true on a server or network failure. No RxBus
     * event is posted on any outcome.
     */
    private fun closePictureComment() {
        if (!checkNetwork()) return
        picture?.id?.let { pictureId ->
            val params = HashMap<String, Any?>().apply {
                put("image_id", pictureId)
                TweetTrendLogBean.toParams(this, trendLog)
            }
            picture?.setCommentOpen(false)
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.turn_off_commenting))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                    picture?.setCommentOpen(true)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_close_comment_error_tip))
                }

                override fun onNetworkError() {
                    picture?.setCommentOpen(true)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {
                }
            }
            clearPictureCompliance(pictureId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Recording comment_status goes to 1 when closing and 0 when opening. The tweet paths use 2
     * and 1, so keep the two pairs apart. It returns early when offline or when no recording is
     * shown.
     */
    private fun closeRecordingComment() {
        if (!checkNetwork())
            return
        recording ?: return

        val params = HashMap<String, Any?>().apply {
            // A null recording id is logged as an empty string but passed to
            // setRecordingCommentStatus and CommentStatusEvent as null.
            put("recording_id", recording?.id ?: "")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        // The closed status is written before the request. The matching bus event is posted at the
        // end of the method.
        recording?.comment_status = 1
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.turn_off_commenting))
                view?.showError()
            }

            // Rolls the status back to 0 and posts CommentStatusEvent(id, 0), so listeners that
            // already received the closed status revert too.
            override fun showError(errorCode: Int, obj: String) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "close_comment", (context as LogParamsInterface).getSourceName(), params)
                recording?.comment_status = 0
                RxBus.getDefault().post(CommentStatusEvent(recording?.id, 0))
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_close_comment_error_tip))
            }

            override fun onNetworkError() {
                recording?.comment_status = 0
                RxBus.getDefault().post(CommentStatusEvent(recording?.id, 0))
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }
        // The subscriber is handed to the api method instead of being subscribed here, and false
        // selects the closed state. The disposable is read right after the call returns.
        api.setRecordingCommentStatus(recording?.id, false, subscriber)
        addDisposable(subscriber.disposable)
        // Posted as soon as the request is issued, before any result. Both failure callbacks
        // post the open status again.
        RxBus.getDefault().post(CommentStatusEvent(recording?.id, 1))
    }

    /**
     * Opens comments. Values 0 and 2 go to the recording, 3 to the tweet and 1 to the picture.
     * Value 4 does nothing.
     */
    override fun onLikeClick() {
        when (actionType) {
            0, 2 ->
                openRecordingComment()
            3 ->
                openTweetComment()
            1 ->
                openPictureComment()
        }
    }

    /**
     * Sets the tweet status to 1 (open) before TweetActions.enableComments. It restores 2 on a
     * server or network failure. It checks the network and needs a tweet id.
     */
    private fun openTweetComment() {
        if (!checkNetwork()) return
        tweet?.getTweetId()?.let { tweetId ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweetId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            tweet?.setCommentStatus(1)
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.turn_on_commenting))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                    tweet?.setCommentStatus(2)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_open_comment_error_tip))
                }

                override fun onNetworkError() {
                    tweet?.setCommentStatus(2)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {
                }
            }
            TweetActions.enableComments(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Sets comment_status to 0 before the request and restores 1 on either failure. Unlike
     * closing, CommentStatusEvent(id, 0) is posted only after success, and failures post no event.
     */
    private fun openRecordingComment() {
        if (!checkNetwork()) return
        recording ?: return

        val params = HashMap<String, Any?>().apply {
            put("recording_id", recording?.id ?: "")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        recording?.comment_status = 0
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.turn_on_commenting))
                RxBus.getDefault().post(CommentStatusEvent(recording?.id, 0))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                recording?.comment_status = 1
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_open_comment_error_tip))
            }

            override fun onNetworkError() {
                recording?.comment_status = 1
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }
        // true selects the open state in the same api call that closing uses with false.
        api.setRecordingCommentStatus(recording?.id, true, subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Opens a picture's comments through markPictureCompliant. commentOpen is set to true before
     * the request and back to false on a server or network failure.
     */
    private fun openPictureComment() {
        if (!checkNetwork()) return
        picture?.id?.let { pictureId ->
            val params = HashMap<String, Any?>().apply {
                put("image_id", pictureId)
                TweetTrendLogBean.toParams(this, trendLog)
            }
            picture?.setCommentOpen(true)
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.turn_on_commenting))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "open_comment", (context as LogParamsInterface).getSourceName(), params)
                    picture?.setCommentOpen(false)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_open_comment_error_tip))
                }

                override fun onNetworkError() {
                    picture?.setCommentOpen(false)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {
                }
            }
            markPictureCompliant(pictureId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }


    /**
     * Makes the item private. Values 0 and 2 go to the recording, 3 to the tweet and 1 to the
     * picture. Value 4 does nothing.
     */
    override fun onCommentClick() {
        when (actionType) {
            0, 2 ->
                openRecordingCommentOrSetPrivate()
            3 ->
                setTweetPrivate()
            1 ->
                setPicturePrivate()
        }
    }

    /**
     * Returns early when offline or when there is no tweet. A tweet with a null id is logged and
     * sent as 0. The public flag turns false only after success, and failures leave it unchanged.
     */
    private fun setTweetPrivate() {
        if (!checkNetwork() || tweet == null)
            return
        val params = HashMap<String, Any?>().apply {
            put("sm_id", tweet?.getTweetId() ?: "0")
            TweetTrendLogBean.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse?) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                tweet?.setPublic(false)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_tip))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String?) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_fail_tip))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}
        }
        TweetActions.setTweetPrivate(tweet?.getTweetId() ?: "0").subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Sets the recording private through  It has no checkNetwork pre-check and no
     * recording-comment change.
     */
    private fun openRecordingCommentOrSetPrivate() {
        // Does nothing when the recording or its id is null. It calls unpublishRecording with the
        // id and smId. is_public turns false only on success, and no RxBus event is posted, unlike
        // setRecordingPublic, which posts RecordingPrivacyEvent.
        recording?.id?.let { recordingId ->
            val params = HashMap<String, Any?>().apply {
                put("recording_id", recordingId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                    recording?.is_public = false
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_tip))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String?) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_fail_tip))
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {}
            }
            unpublishRecording(recordingId, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Patches the picture's visibility to false. Only after success does it clear isPublic and
     * post PictureStateEvent with the id, or an empty string, and false. Failures toast and log
     * without touching the bean.
     */
    private fun setPicturePrivate() {
        // No network pre-check on this path. A null picture id is logged as "" and passed as-is to
        // patchPicture.
        if (picture == null)
            return
        val params = HashMap<String, Any?>().apply {
            put("image_id", picture?.id ?: "")
            TweetTrendLogBean.toParams(this, trendLog)
        }
        // The response type is ResponseBody here, not EmptyResponse. The body is never read, and
        // only the callback that fires matters.
        val subscriber = object : ApiSubscriber<ResponseBody>() {
            override fun onData(model: ResponseBody?) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                picture?.isPublic = false
                RxBus.getDefault().post(PictureStateEvent(picture?.id ?: "", false))
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_tip))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String?) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "private", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_private_fail_tip))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}

        }
        api.patchPicture(picture?.id, false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Makes the item public. Values 0 and 2 go to the recording, 3 to the tweet and 1 to the
     * picture. Value 4 does nothing.
     */
    override fun onRepostClick() {
        when (actionType) {
            0, 2 ->
                setRecordingPublic()
            3 ->
                setTweetPublic()
            1 ->
                setPicturePublic()
        }
    }

    /**
     * Has no network gate and only requires a tweet. A null id is logged as an empty string but
     * sent as 0. Unlike setTweetPrivate, both failure callbacks force the public flag to false
     * rather than leaving it unchanged.
     */
    private fun setTweetPublic() {
        if (tweet == null)
            return
        val params = HashMap<String, Any?>().apply {
            put("sm_id", tweet?.getTweetId() ?: "")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse?) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                tweet?.setPublic(true)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_tip))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String?) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                tweet?.setPublic(false)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_fail_tip))
            }

            override fun onNetworkError() {
                tweet?.setPublic(false)
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}
        }
        TweetActions.setTweetPublic(tweet?.getTweetId() ?: "0").subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


    /**
     * Does nothing without a recording id. It calls publishRecording with the id and smId. On
     * success it sets is_public, posts RecordingPrivacyEvent with the id, or an empty string, and
     * true, then toasts and logs.
     */
    private fun setRecordingPublic() {
        recording?.id?.let { recordingId ->
            val params = HashMap<String, Any?>().apply {
                put("recording_id", recordingId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                    recording?.is_public = true
                    RxBus.getDefault().post(RecordingPrivacyEvent(recording?.id ?: "", true))
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_tip))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String?) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_fail_tip))
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {}
            }
            publishRecording(recordingId, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }

    }

    /**
     * Patches the picture's visibility to true. On success it sets isPublic and posts
     * PictureStateEvent(id, true). With a null id the request still goes out, and the id is logged
     * as an empty string.
     */
    private fun setPicturePublic() {
        if (picture == null)
            return
        val params = HashMap<String, Any?>().apply {
            put("image_id", picture?.id ?: "")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<ResponseBody>() {
            override fun onData(model: ResponseBody?) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                picture?.isPublic = true
                RxBus.getDefault().post(PictureStateEvent(picture?.id ?: "", true))
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_tip))
                view?.showError()
            }

            override fun showError(errorCode: Int, obj: String?) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "public", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.play_detail_set_public_fail_tip))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {}

        }
        api.patchPicture(picture?.id, true)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * The only dispatcher with a branch for 4. Value 4 deletes through the list endpoint, while 3
     * uses the single-tweet endpoint.
     */
    override fun onDeleteClick() {
        when (actionType) {
            0, 2 ->
                deleteRecording()
            1 ->
                deletePicture()
            3 ->
                deleteTweet()
            4 ->
                deleteTweets()
        }
    }

    /**
     * Sends TweetActions.deleteTweets with a one-element list holding the tweet id. Success
     * toasts, logs and calls showError, but unlike deleteTweet it does not call dismissDialog.
     */
    private fun deleteTweets() {
        tweet?.getTweetId()?.let { id ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", id)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                    view?.showError()
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }

                override fun onFinish() {
                }

            }
            // Reads the id from tweet again rather than using id, with 0 as the fallback.
            TweetActions.deleteTweets(listOf(tweet?.getTweetId() ?: "0")).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Does nothing when StateManager has no current activity. Otherwise it asks for
     * WRITE_EXTERNAL_STORAGE through RxPermissions and hands the result to TweetShareConsumer. The
     * consumer gets this presenter and params holding sm_id, or -1 without a tweet, plus the trend
     * log.
     */
    override fun resetState() {
        StateManager.getInstance().getCurrentActivity()?.also { activity ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweet?.getTweetId() ?: "-1")
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            // request emits the grant result to the consumer. let hands the returned Disposable to
            // addDisposable so it is tracked like the request subscriptions.
            com.tbruyelle.rxpermissions2.RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(TweetShareConsumer(this, params))
                    .let(this::addDisposable)
        }
    }

    /**
     * Requires a tweet id and has no network gate. onData logs only the successful click. The
     * toast, dismissDialog and showError wait for onFinish. A server error logs failed and toasts
     * from showError.
     */
    private fun deleteTweet() {
        tweet?.getTweetId()?.let { tweetId ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", tweetId)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                }

                // The toast and dismiss depend on mode: true once onData has returned.
                override fun onFinish() {
                    if (mode) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                        view?.dismissDialog()
                        view?.showError()
                    } else {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
                    }
                }

                override fun showError(errorCode: Int, obj: String) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                    ToastUtils.showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                }
            }
            TweetActions.deleteTweet(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * onData only removes the recording id from RecentPlaylistRepository. showError and
     * onNetworkError are empty, so onFinish does all logging and toasting for every outcome,
     * including network errors, which get the delete failure toast rather than the network toast.
     */
    private fun deleteRecording() {
        recording?.id?.let { id ->
            val params = HashMap<String, Any?>().apply {
                put("recording_id", id)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<Response<Void>>() {
                override fun onData(callStatus: Response<Void>) {
                    RecentPlaylistRepository.getInstance().removePlaylist(id)
                }

                override fun onFinish() {
                    // The logged result is taken from mode, not from the response body.
                    params["result"] = if (mode) "success" else "failed"
                    EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                    if (mode) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                        view?.dismissDialog()
                        view?.showError()
                    } else {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
                    }
                }

                override fun showError(errorCode: Int, obj: String?) {}

                override fun onNetworkError() {}
            }
            // Fully qualified because this class's private deleteRecording would otherwise shadow
            // the top-level function with the same name.
            com.lorrenia.quasato.recording.deleteRecording(id, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Has no null check. With no picture shown, id is null, goes into params as null and is passed
     * to api.deletePicture.
     */
    private fun deletePicture() {
        val id = picture?.id
        val params = HashMap<String, Any?>().apply {
            put("image_id", id)
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                params["result"] = "success"
                EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                // Other screens are told which picture was removed. A missing id goes as "".
                RxBus.getDefault().post(PictureIdEvent(id ?: ""))
                view?.dismissDialog()
                view?.showError()
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, obj: String) {
                params["result"] = "failed"
                EventLogger.getInstance().logClick(pageName, "delete", (context as LogParamsInterface).getSourceName(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        api.deletePicture(id)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


    /**
     * Values 0 and 2 open the album add screen for the recording. Values 3 and 4 do nothing. The
     * pageName argument is used for the album log record, not for the click log.
     */
    override fun shareLink(context: Context, pageName: String) {
        when (actionType) {
            1 ->
                onPageChanged(context, pageName)
            0, 2 ->
                addToAlbum(context, pageName)
        }
    }

    private fun onPageChanged(context: Context, pageName: String) {

    }

    /**
     * Returns without a recording. It logs change_cover with the stored pageName and context. It
     * then builds a LogRecordBean from the pageName argument, the current media's source (null if
     * nothing is playing) and -1, and opens the album add screen. showError follows at once, with
     * no request involved.
     */
    private fun addToAlbum(context: Context, pageName: String) {
        recording ?: return
        val params = HashMap<String, Any?>().apply {
            put("recording_id", recording?.id ?: "")
            TweetTrendLogBean.CREATOR.toParams(this, trendLog)
        }
        // The this prefixes pick the fields, because the context and pageName parameters shadow
        // them inside this method.
        EventLogger.getInstance().logClick(this.pageName, "change_cover", (this.context as LogParamsInterface).getSourceName(), params)
        val pic = PlayDataManager.getCurrentMedia()?.getSource()
        val log = LogRecordBean(pageName, pic, -1)
        ProfileNavigator.openAlbumAdd(context, AlbumCoverOption(recording, log))
        view?.showError()
    }

    /**
     * The visible flag is read as the current favorited state. true unfavorites and false
     * favorites. Values 4 and above do nothing.
     */
    override fun setProgressVisible(context: Context, visible: Boolean) {
        when (actionType) {
            1 ->
                toggleFavoritePicture(context, visible)
            0, 2 ->
                toggleFavoriteRecording(context, visible)
            3 ->
                toggleFavoriteTweet(context, visible)
        }
    }

    /**
     * Returns without a tweet id and has no network gate. params carry adult_content derived from
     * the tweet grade but no trend log. Unfavorite logs use the context argument's current page
     * name, while favorite logs use pageName. Both read the source name from the context argument.
     */
    private fun toggleFavoriteTweet(context: Context, has_favored: Boolean) {
        val tweetId = tweet?.getTweetId() ?: return
        val params = HashMap<String, Any?>().apply {
            put("sm_id", tweetId)
            put("adult_content", BaseUserModel.getAdultContentLogType(tweet?.getGrade()))
        }
        if (has_favored) {
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    ToastUtils.showToastResId(R.string.un_favorite_success)
                    // The favored flag changes only in onData. Failures leave it as it was.
                    tweet?.setFavored(false)
                    params["result"] = "success"
                    EventLogger.getInstance().logClick((context as LogParamsInterface).getCurrentPageName(), "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                    view?.showError()
                }

                override fun showError(errCode: Int, message: String) {
                    // For these two error codes the server's message is toasted. Any other code
                    // gets the generic unfavorite failure string.
                    if (errCode == 201004 || errCode == 201003)
                        ToastUtils.showToast(message)
                    else
                        ToastUtils.showToastResId(R.string.un_favorite_failed)
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick((context as LogParamsInterface).getCurrentPageName(), "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                }

                override fun onNetworkError() {
                    ToastUtils.showToastResId(R.string.network_error_toast)
                }

                override fun onFinish() {}
            }
            TweetActions.unfavoriteTweet(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        } else {
            val subscriber = object : ApiSubscriber<EmptyResponse>() {

                override fun onData(model: EmptyResponse?) {
                    ToastUtils.showToastResId(R.string.favorite_success)
                    tweet?.setFavored(true)
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                    view?.showError()
                }

                override fun showError(errCode: Int, message: String) {
                    if (errCode == 201004 || errCode == 201003)
                        ToastUtils.showToast(message)
                    else
                        ToastUtils.showToastResId(R.string.favorite_failed)
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                }

                override fun onNetworkError() {
                    ToastUtils.showToastResId(R.string.network_error_toast)
                }

                override fun onFinish() {}
            }
            TweetActions.favoriteTweet(tweetId).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }

    }

    /**
     * Requires a picture id. params hold only image_id, with no trend log or adult_content. As
     * with tweets, unfavorite logs use the context argument's current page name and favorite logs
     * use pageName. isFavored changes only on success.
     */
    private fun toggleFavoritePicture(context: Context, has_favored: Boolean) {
        picture?.id?.let { pictureId ->
            val params = HashMap<String, Any?>().apply {
                put("image_id", picture?.id ?: "")
            }
            if (has_favored) {
                val subscriber = object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(model: EmptyResponse?) {
                        ToastUtils.showToastResId(R.string.un_favorite_success)
                        picture?.isFavored = false
                        params["result"] = "success"
                        EventLogger.getInstance().logClick((context as LogParamsInterface).getCurrentPageName(), "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                        view?.showError()
                    }

                    override fun showError(errorCode: Int, message: String) {
                        // Only these two codes show the server message. Any other code shows the
                        // generic failure string.
                        if (errorCode == 201004 || errorCode == 201003) {
                            ToastUtils.showToast(message)
                        } else {
                            ToastUtils.showToastResId(R.string.un_favorite_failed)
                        }
                        params["result"] = "failed"
                        EventLogger.getInstance().logClick((context as LogParamsInterface).getCurrentPageName(), "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                    }

                    override fun onNetworkError() {
                        ToastUtils.showToastResId(R.string.network_error_toast)
                    }

                    override fun onFinish() {
                    }
                }
                unfavoritePicture(pictureId)
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(subscriber)
                addDisposable(subscriber.disposable)
            } else {
                val subscriber = object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(model: EmptyResponse?) {
                        ToastUtils.showToastResId(R.string.favorite_success)
                        picture?.isFavored = true
                        params["result"] = "success"
                        EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                        view?.showError()
                    }

                    override fun showError(errorCode: Int, message: String) {
                        if (errorCode == 201004 || errorCode == 201003)
                            ToastUtils.showToast(message)
                        else
                            ToastUtils.showToastResId(R.string.favorite_failed)
                        params["result"] = "failed"
                        EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                    }

                    override fun onNetworkError() {
                        ToastUtils.showToastResId(R.string.network_error_toast)
                    }

                    override fun onFinish() {}
                }
                favoritePicture(pictureId)
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(subscriber)
                addDisposable(subscriber.disposable)
            }
        }
    }

    /**
     * There is no network pre-check. The subscriptions here are added to the presenter's
     * disposables.
     */
    private fun toggleFavoriteRecording(context: Context, has_favored: Boolean) {
        // Returns without a recording id. params hold only recording_id. A failed unfavorite
        // leaves has_favored unchanged and always shows the generic failure. Only the favorite
        // failure checks the two error codes for the server message.
        val id = recording?.id ?: return
        val params = HashMap<String, Any?>().apply {
            put("recording_id", recording?.id ?: "")
        }
        if (has_favored) {
            // subscribeWith returns the subscriber itself, so its disposable can go straight to
            // addDisposable in one expression.
            addDisposable(unfavoriteRecording(id, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeWith(object : ApiSubscriber<FavoriteBean>() {
                        override fun onData(model: FavoriteBean?) {
                            params["result"] = "success"
                            EventLogger.getInstance().logClick(pageName, "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                            ToastUtils.showToastResId(R.string.un_favorite_success)
                            recording?.has_favored = false
                            view?.showError()
                        }

                        override fun showError(errCode: Int, message: String) {
                            params["result"] = "failed"
                            EventLogger.getInstance().logClick(pageName, "unfavorite", (context as LogParamsInterface).getSourceName(), params)
                            ToastUtils.showToastResId(R.string.un_favorite_failed)
                        }

                        override fun onNetworkError() {
                            ToastUtils.showToastResId(R.string.network_error_toast)
                        }

                        override fun onFinish() {}
                    }).disposable)
        } else {
            // Favoriting sends the same id and smId pair as unfavoriting. has_favored becomes true
            // only in onData.
            addDisposable(favoriteRecording(id, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeWith(object : ApiSubscriber<FavoriteBean>() {
                        override fun onData(model: FavoriteBean?) {
                            params["result"] = "success"
                            EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                            ToastUtils.showToastResId(R.string.favorite_success)
                            recording?.has_favored = true
                            view?.showError()
                        }

                        override fun showError(errCode: Int, message: String) {
                            params["result"] = "failed"
                            EventLogger.getInstance().logClick(pageName, "favorite", (context as LogParamsInterface).getSourceName(), params)
                            // A failed favorite leaves has_favored set to false.
                            recording?.has_favored = false
                            if (errCode == 201004 || errCode == 201003)
                                ToastUtils.showToast(message)
                            else
                                ToastUtils.showToastResId(R.string.favorite_failed)
                        }

                        override fun onNetworkError() {
                            ToastUtils.showToastResId(R.string.network_error_toast)
                        }

                        override fun onFinish() {

                        }
                    }).disposable)
        }
    }

    /**
     * Marks the item unwanted. The tweet and recording paths build their params from the logBean
     * argument. The picture path ignores it and uses the stored trendLog. logBean is not saved
     * into trendLog.
     */
    override fun setTrendLog(logBean: TweetTrendLogBean?) {
        when (actionType) {
            1 ->
                dislikePicture()
            0, 2 ->
                dislikeRecording(logBean)
            3 ->
                dislikeTweet(logBean)
        }
    }

    /**
     * Requires a tweet id and has no network gate. params add adult_content, and container_type
     * when a source name exists, and the logBean fields only when logBean is not null. On success
     * showError is called before dismissDialog.
     */
    private fun dislikeTweet(logBean: TweetTrendLogBean?) {
        tweet?.getTweetId()?.let { id ->
            val params = HashMap<String, Any?>().apply {
                put("sm_id", id)
                put("adult_content", BaseUserModel.getAdultContentLogType(tweet?.getGrade()))
                getSourceName()?.also { put("container_type", it) }
                logBean?.also { TweetTrendLogBean.CREATOR.toParams(this, logBean) }
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)
                    view?.showError()
                    view?.dismissDialog()
                    ToastUtils.showToast(ResourceUtils.getString(R.string.trend_close_recording_tips))
                }

                override fun onFinish() {
                    // Runs in onFinish. When the tweet is marked adult and the current user is
                    // also adult, it refreshes the user info. The sync's errors are ignored and
                    // its subscription is not added to the disposables.
                    if (tweet != null && tweet!!.isAdult) {
                        val user = UserManager.getCurrentUser()
                        if (user?.isAdult() == true) {
                            UserManager.syncUserInfo().subscribeIgnoringErrors()
                        }
                    }
                }

                override fun showError(errorCode: Int, obj: String?) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)

                }

                override fun onNetworkError() {
                    ToastUtils.showToastResId(R.string.network_error_toast)
                }
            }
            // The grade string becomes an int for the request. For example, a grade of 3 sends 3,
            // while null or non-numeric text sends 0.
            TweetActions.dislikeTweet(id, tweet?.getGrade()?.toIntOrNull() ?: 0).subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Requires a picture id and uses the stored trendLog. It calls the top-level dislikePicture,
     * fully qualified because this private method shares its name. A server error logs failed
     * without a toast.
     */
    private fun dislikePicture() {
        picture?.id?.let { id ->
            val params = HashMap<String, Any?>().apply {
                put("image_id", picture?.id ?: "")
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)
                    view?.showError()
                    view?.dismissDialog()
                    ToastUtils.showToast(ResourceUtils.getString(R.string.trend_close_recording_tips))
                }

                override fun showError(errorCode: Int, obj: String?) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)

                }

                override fun onNetworkError() {
                    ToastUtils.showToastResId(R.string.network_error_toast)
                }

                override fun onFinish() {
                }
            }
            com.lorrenia.quasato.picture.dislikePicture(id)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }

    /**
     * Requires a recording id. params add the shown tweet's id as sm_id when there is one,
     * container_type when a source name exists, and the logBean fields. On success it posts
     * PlayDetailUnwantedEvent(id), dismisses the dialog and then calls showError.
     */
    private fun dislikeRecording(logBean: TweetTrendLogBean?) {
        recording?.id?.let { id ->
            val params = HashMap<String, Any?>().apply {
                put("recording_id", id)
                tweet?.getTweetId()?.also { put("sm_id", it) }
                getSourceName()?.also { put("container_type", it) }
                logBean?.also { TweetTrendLogBean.CREATOR.toParams(this, it) }
            }
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    params["result"] = "success"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)
                    // Posted through RxBus.getInstance(), while the other posts in this class use
                    // getDefault().
                    RxBus.getInstance().post(PlayDetailUnwantedEvent(id))
                    view?.dismissDialog()
                    view?.showError()
                    ToastUtils.showToast(ResourceUtils.getString(R.string.trend_close_recording_tips))
                }

                override fun onNetworkError() {
                    ToastUtils.showToastResId(R.string.network_error_toast)
                }

                override fun showError(errorCode: Int, obj: String?) {
                    params["result"] = "failed"
                    EventLogger.getInstance().logClick(pageName, "unwanted", (context as LogParamsInterface).getSourceName(), params)
                }

                override fun onFinish() {
                }
            }
            // Fully qualified so it reaches the top-level function rather than this method.
            com.lorrenia.quasato.recording.dislikeRecording(id, recording?.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }


    /**
     * Reports the item. The report helpers run inside the apply block, so the report screen opens
     * before the click is logged. Each helper returns early for a null item, but the report click
     * is still logged. Value 4 and other values only log.
     */
    override fun onShareClick(context: Context) {
        val params = HashMap<String, Any?>().apply {
            when (actionType) {
                1 -> {
                    put("image_id", picture?.id ?: "")
                    reportPicture(context)
                }
                0, 2 -> {
                    put("recording_id", recording?.id ?: "")
                    reportRecording(context)
                }
                3 -> {
                    tweet?.getTweetId()?.also { put("sm_id", it) }
                    reportTweet(context)
                }
            }
            // container_type and the trend log are added after the branch, for every actionType.
            getSourceName()?.also { put("container_type", it) }
            trendLog?.also { TweetTrendLogBean.CREATOR.toParams(this, it) }
        }
        EventLogger.getInstance().logClick(pageName, "report", (this.context as LogParamsInterface).getSourceName(), params)
    }

    /**
     * Each report helper passes its own kind number to ReportHelper.startReportBasic: 9 here, 7
     * for pictures and 1 for recordings. Only the tweet path passes its grade, as an int that
     * falls back to 0. The others pass 0.
     */
    private fun reportTweet(context: Context) {
        if (tweet == null)
            return
        ReportHelper.startReportBasic(context, 9, tweet?.getTweetId() ?: "", tweet?.getGrade()?.toIntOrNull() ?: 0)
        view?.showError()
    }

    private fun reportPicture(context: Context) {
        if (picture == null)
            return
        ReportHelper.startReportBasic(context, 7, picture?.id
                ?: "", 0)
        view?.showError()
    }


    private fun reportRecording(context: Context) {
        if (recording == null)
            return
        ReportHelper.startReportBasic(context, 1, recording?.id ?: "", 0)
        view?.showError()
    }


    /**
     * Returns network availability from the app context and shows the no-network toast when it is
     * false. Callers return at once, so an offline click is never logged.
     */
    private fun checkNetwork(): Boolean {
        return NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext()).also {
            if (!it) {
                ToastUtils.showToastResId(R.string.no_network_toast)
            }
        }
    }

    /**
     * Follows the shown user and does nothing while user is null. params start from
     * PlayTrackReporter.buildPlayerParams. They add the current user id, the target id, the trend
     * log, container_type record and the recording's smId when a recording is shown. With a null
     * userID no request is made.
     */
    override fun dismissDialog() {
        user?.let { user ->
            val params = PlayTrackReporter.buildPlayerParams().apply {
                put("user_id", UserManager.getCurrentUserId()!!)
                put("target_id", user.userID)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
                put("container_type", "record")
                recording?.let {
                    put("sm_id", it.smId)
                }
            }
            val callback = FollowCallback(params as HashMap<String, Any?>)
            (if (user.userID == null) null else UserManager.follow("play_detail", user.userID!!))?.subscribe(callback)
            addDisposable(callback.disposable)

        }
    }

    /**
     * Inner so it can reach user and view. onData first posts a reward trigger event, even when
     * user has become null. Then it marks the user followed, logs the follow, toasts and posts
     * FollowEvent tagged with this class's simple name.
     */
    private inner class FollowCallback(private val params: HashMap<String, Any?>) : ApiSubscriber<FollowResponseBean>() {

        override fun onData(model: FollowResponseBean) {
            RxBus.getDefault().post(EventRewardHelper.RewardTriggerEvent())
            user?.let { user ->
                user.isFollowed = true
                params["result"] = "success"
                EventLogger.getInstance().logFollow("imagedetail", StateManager.getInstance().getPageSource(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.follow_success_default))
                // FollowEvent carries isFollowed, which is true at this point.
                user.userID?.let { id -> RxBus.getDefault().post(FollowEvent(id, user.isFollowed, PlayDetailSharePresenter::class.java.simpleName)) }
                view?.showError()
            }
        }

        /**
         * Toasts the server message, or the generic follow failure when it is null, and logs the
         * follow as failed.
         */
        override fun showError(errorCode: Int, message: String?) {
            params["result"] = "failed"
            EventLogger.getInstance().logFollow("imagedetail", StateManager.getInstance().getPageSource(), params)
            ToastUtils.showToast(message ?: ResourceUtils.getString(R.string.follow_fail))
        }

        override fun onFinish() {

        }

        /**
         * Network errors are logged as failed follows too, unlike most request callbacks in this
         * class, which only toast.
         */
        override fun onNetworkError() {
            params["result"] = "failed"
            EventLogger.getInstance().logFollow("imagedetail", StateManager.getInstance().getPageSource(), params)
            ToastUtils.showToastResId(R.string.network_error_toast)
        }
    }

    /**
     * Unfollows the shown user and does nothing while user is null. The params match those built
     * by dismissDialog. With a null userID no request is made.
     */
    override fun onReportClick() {
        user?.let { user ->
            val params = PlayTrackReporter.buildPlayerParams().apply {
                put("user_id", UserManager.getCurrentUserId()!!)
                put("target_id", user.userID)
                TweetTrendLogBean.CREATOR.toParams(this, trendLog)
                put("container_type", "record")
                recording?.let {
                    put("sm_id", it.smId)
                }
            }
            val callback = UnfollowCallback(params as HashMap<String, Any?>)
            (if (user.userID == null) null else UserManager.unfollow("play_detail", user.userID!!))?.subscribe(callback)
            addDisposable(callback.disposable)

        }
    }

    /**
     * Inner like FollowCallback but posts no reward event. Success clears isFollowed and posts
     * FollowEvent with false.
     */
    private inner class UnfollowCallback(private val params: HashMap<String, Any?>) : ApiSubscriber<EmptyResponse>() {

        override fun onData(model: EmptyResponse) {
            user?.let { user ->
                user.isFollowed = false
                params["result"] = "success"
                EventLogger.getInstance().logUnfollow("imagedetail", StateManager.getInstance().getPageSource(), params)
                ToastUtils.showToast(ResourceUtils.getString(R.string.unfollow_success_default))
                user.userID?.let { id -> RxBus.getDefault().post(FollowEvent(id, user.isFollowed, PlayDetailSharePresenter::class.java.simpleName)) }
                view?.showError()
            }
        }

        /**
         * A null or blank server message shows no toast, unlike FollowCallback, which falls back
         * to a generic string. Either way the unfollow is logged as failed.
         */
        override fun showError(errorCode: Int, message: String?) {
            if (!message.isNullOrBlank())
                ToastUtils.showToast(message)
            params["result"] = "failed"
            EventLogger.getInstance().logUnfollow("imagedetail", StateManager.getInstance().getPageSource(), params)
        }

        override fun onFinish() {

        }

        /**
         * Network errors toast and are logged as failed unfollows.
         */
        override fun onNetworkError() {
            ToastUtils.showToastResId(R.string.network_error_toast)
            params["result"] = "failed"
            EventLogger.getInstance().logUnfollow("imagedetail", StateManager.getInstance().getPageSource(), params)
        }
    }


}
