/*
 * Handles the actions a user takes on cards in the trending video list. Clicks open tweet detail,
 * share or profile screens, and follow, unfollow and hello requests go through UserManager or the
 * API client. Exposure and click events go to TrendLogger or EventLogger, tagged with sourceId and
 * sourceTag. Network subscriptions are kept in a CompositeDisposable that is created on first use.
 * Playback progress arrives through Playback.ProgressListener and is passed on to every registered
 * PlayProgressListener. The follow-animation path requires login first, and HelloConsumer then
 * decides whether to send sayHello and post a FollowEvent.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import android.view.Surface
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.SayHelloRequest
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.player.DispatchingPlayer
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetVideoAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.WeakHashMap

class TrendTweetActions2(
    private var sourceId: String?,
    private var sourceTag: String?,
    private val followTag: String,
    private val httpClient: QuasatoApiClient,
    private val fragmentManager: androidx.fragment.app.FragmentManager?
) : Playback.ProgressListener, TrendTweetVideoAdapter.TweetVideoActionListener {

    private val playerManager: DispatchingPlayer = getPlayerInstance()

    private val surfaceCache = WeakHashMap<String, Surface>()

    /**
     * Listeners are notified by onProgress in the order they were added.
     */
    private val progressListeners = mutableListOf<PlayProgressListener>()

    override fun onItemClick(ctx: Context, videoViewModel: TrendTweetVideoViewModel, position: Int) {
        openTweetDetail(ctx, videoViewModel, position)
    }

    override fun onAvatarClick(ctx: Context?, url: String?) {
        // A null context ends the call silently, while a null url is still passed on to
        // DeepLinks.getProfileInfoUrl.
        openLink(ctx ?: return, url)
    }

    override fun onNameClick(ctx: Context?, url: String?) {
        openLink(ctx ?: return, url)
    }

    override fun onFollowUser(userId: String?, params: Map<String, Any?>?) {
        // Without a user id, no request is sent and no result is logged.
        userId ?: return
        val callback = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))
            }

            override fun onFinish() {
                // The caller's params are copied with toMutableMap, so the logger can add fields
                // without changing the caller's map.
                TrendLogger.reportResultWithDataSource(params.orEmpty().toMutableMap(), userId, UserManager.getCurrentUserId(), mode, sourceId, sourceTag)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                // A null or empty server message falls back to the generic follow_fail text.
                showToast(errorMessage.orEmpty().let { if (it.isEmpty()) ResourceUtils.getString(R.string.follow_fail) else errorMessage!! })
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        UserManager.follow(followTag, userId)
            .subscribe(callback)
            .also {
                // The callback's disposable is tracked so that all follow requests share one
                // CompositeDisposable.
                addDisposable(callback.disposable)
            }
    }

    override fun onUnfollowUser(userId: String?) {
        userId ?: return
        val callback = UnfollowCallback()
        UserManager.unfollow(followTag, userId)
            .subscribe(callback)
        addDisposable(callback.disposable)
    }

    override fun onShareClick(ctx: Context, videoViewModel: TrendTweetVideoViewModel, position: Int) {
        // The reposted tweet's id is preferred, so sharing a repost of tweet "9" opens tweet "9"
        // rather than the repost itself.
        val tweetId: String? = videoViewModel?.tweetBean?.repost?.tweetId
            ?: videoViewModel?.tweetBean?.tweetId
        // A blank or missing id opens nothing.
        if (tweetId.isNullOrBlank()) return
        // topicId is set only when the card sits inside a TopicDetailActivity, and is null
        // otherwise.
        val topicId = (ctx as? TopicDetailActivity)?.topicId
        // Unlike openTweetDetail, this call passes true as the fourth argument and passes the bean
        // itself, not a TweetContainerBean.
        ContentActivity.start(
            ctx,
            tweetId,
            videoViewModel?.tweetBean?.repost ?: videoViewModel?.tweetBean,
            true,
            TweetTrendLogBean(sourceId, position.toString(), videoViewModel?.grade, videoViewModel?.tweetBean?.rInfo, topicId)
        )
    }

    override fun onFollowAnimationEnd(model: TrendTweetVideoViewModel) {
        val user = model.user ?: return
        // The top activity serves as the context, and HelloConsumer runs only after
        // LoginStatusHelper emits its login result.
        LoginStatusHelper(StateManager.getInstance().getTopActivity() as Context)
            .requireLogin(false)
            .subscribe(HelloConsumer(user, this, model))
    }

    override fun onItemExposed(params: Map<String, Any?>?) {
        // Exposure is reported without flushing, while the click track on the next method uses the
        // flushing variant.
        TrendLogger.reportCardDataSource(params.orEmpty().toMutableMap(), sourceId, sourceTag)
    }

    override fun onItemClickTrack(params: Map<String, Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(), sourceId, sourceTag)
    }

    override fun onUserClick(userId: String?, logParams: Map<String, Any?>?) {
        TrendLogger.reportUserAvatar(logParams.orEmpty().toMutableMap(), userId, sourceId, sourceTag)
    }

    override fun onFollowClick(model: TrendTweetVideoViewModel, logParams: Map<String, Any?>?) {
        // The hello, chat and like clicks all log through EventLogger, with a null sourceTag sent
        // as an empty string.
        EventLogger.getInstance().logClick(sourceId, "hello", sourceTag.orEmpty(), logParams)
    }

    override fun onChatOpen(model: TrendTweetVideoViewModel, logParams: Map<String, Any?>?) {
        EventLogger.getInstance().logClick(sourceId, "chat", sourceTag.orEmpty(), logParams)
    }

    override fun onLikeClick(params: Map<String, Any?>?) {
        EventLogger.getInstance().logClick(sourceId, "like", sourceTag.orEmpty(), params)
    }

    override fun onChatClick(userId: String?, logParams: Map<String, Any?>?) {
        TrendLogger.reportUserName(logParams.orEmpty().toMutableMap(), userId, sourceId, sourceTag)
    }

    fun openTweetDetail(ctx: Context, videoViewModel: TrendTweetVideoViewModel?, position: Int) {
        // The view model's own repost bean is preferred over its tweetBean, and the method returns
        // if both are null.
        val contentBean: TweetBean = videoViewModel?.repost?.tweetBean ?: videoViewModel?.tweetBean ?: return
        val tweetId: String? = contentBean.tweetId
        if (tweetId.isNullOrBlank()) {
            return
        }

        // The container pairs the card's containerId and containerType with whichever bean was
        // chosen above.
        val container = TweetContainerBean(videoViewModel?.containerId, videoViewModel?.containerType, contentBean)
        val topicId = (ctx as? TopicDetailActivity)?.topicId
        ContentActivity.start(ctx, tweetId, container, false,
            TweetTrendLogBean(sourceId, position.toString(), contentBean?.grade, contentBean?.rInfo, topicId))
    }

    private fun openLink(context: Context, url: String?) {
        // The raw url is turned into a profile deep link and opened for a result.
        UrlRouter.openUrlForResult(context, DeepLinks.getProfileInfoUrl(url))
    }

    // After login, says hello to the video's author unless that is the current user or already followed.
    private class HelloConsumer<T>(val user: UserModel,
                              private val actions: TrendTweetActions2,
                              val videoModel: TrendTweetVideoViewModel
    ) : Consumer<T> {

        override fun accept(success: T) {
            // Only a Boolean true continues, so false, null or a non-Boolean value leaves the user
            // untouched.
            if (success as? Boolean == true) {
                when {
                    // Greeting yourself shows a tip and returns before the user is marked as
                    // followed.
                    UserManager.getCurrentUserId() == user.userID -> {
                        showToast(R.string.music_journey_tips)
                        return
                    }
                    // An already-followed user gets no request but still reaches the isFollowed
                    // assignment below.
                    user.isFollowed || user.userID == UserManager.getCurrentUserId() -> Unit
                    else -> {
                        val callback = object : ApiSubscriber<EmptyResponse>() {
                            override fun onData(model: EmptyResponse) {
                                // Success broadcasts a FollowEvent that carries followTag, and the
                                // string "0L" stands in when userID is null.
                                RxBus.getInstance()
                                        .post(FollowEvent(user.userID ?: "0L", true, actions.followTag))
                            }

                            // Failures of the hello request show nothing to the user.
                            override fun showError(errorCode: Int, errorMessage: String?) = Unit
                            override fun onFinish() = Unit
                            override fun onNetworkError() = Unit
                        }
                        actions.httpClient
                                .sayHello(SayHelloRequest((videoModel.tweetId ?: "0L").toLongOrZero(), (user.userID ?: "0L").toLongOrZero()))
                                .compose(RxCache.passThroughTransformer())
                                .subscribe(callback)

                        // The request is tracked by the outer actions object, not by this
                        // consumer.
                        actions.addDisposable(callback.disposable)
                    }
                }
                // The flag is set right after the request is sent, before any response comes back.
                user.isFollowed = true
            }
        }
    }

    /**
     * Only failures are shown to the user, and success and completion do nothing.
     */
    class UnfollowCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(model: EmptyResponse) = Unit
        override fun onFinish() = Unit

        override fun showError(errorCode: Int, errorMessage: String?) {
            showToast(
                    if (errorMessage.orEmpty().isEmpty())
                        ResourceUtils.getString(R.string.follow_fail) else errorMessage!!)
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error_toast))
        }
    }

    override fun onProgress(mp: Playback, progress: Int) {
        // The Playback source is dropped, and each listener receives only the progress value.
        progressListeners.forEach {
            it.onProgress(progress)
        }
    }

    interface PlayProgressListener {
        fun onProgress(progress: Int)
    }

    private var compositeDisposable: CompositeDisposable? = null

    private fun addDisposable(disposable: Disposable) {
        // The CompositeDisposable is created on the first add and stays null until then.
        compositeDisposable = compositeDisposable ?: CompositeDisposable()
        compositeDisposable?.add(disposable)
    }
}
