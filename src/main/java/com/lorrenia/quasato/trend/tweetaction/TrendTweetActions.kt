/*
 * Handles the actions a user takes on trend-feed video cards. Taps on cards, comments, duets and
 * downloads open ContentActivity with a TweetTrendLogBean built from the card position and source
 * tags. Follow and unfollow go through UserManager and show toasts, and share, repost and pin
 * actions open dialogs or post on RxBus. Tracking hooks forward copied parameter maps to
 * TrendLogger, tagged with sourceName and sourceId. Network subscriptions go into a lazily created
 * CompositeDisposable, and player progress is passed on to registered ProgressListeners.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.share.ShareParamsFactory
import android.content.Context
import android.view.Surface
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.player.DispatchingPlayer
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.PlayDetailMoreFragment
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TweetVideoAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.dialog.TrendCloseTweetDialogFragment
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.WeakHashMap

/**
 * sourceName is both a logging tag and a switch in onRepost, where four family page names and
 * "tab_moments" change the behaviour. fragmentManager may be null, and only the repost branch of
 * onRepost checks it before showing a dialog.
 */
class TrendTweetActions(
    private var sourceName: String?, private var sourceId: String?, private val followTag: String,
    private val httpClient: QuasatoApiClient,
    private val fragmentManager: FragmentManager?
) : Playback.ProgressListener, TweetVideoAdapter.OnTweetVideoActionListener {
    private val player: DispatchingPlayer = getPlayerInstance()
    /**
     * Entries can disappear once their String keys are no longer strongly referenced elsewhere,
     * because this is a WeakHashMap.
     */
    private val surfaces = WeakHashMap<String, Surface>()
    /**
     * onProgress notifies these listeners in the order they were added.
     */
    private val progressListeners = ArrayList<ProgressListener>()

    /**
     * Stays null until the first call to addDisposable creates it.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * A plain card tap takes the same path as onRepostClick, so both open the content page the
     * same way.
     */
    override fun onItemClick(ctx: Context, model: TrendTweetVideoViewModel, position: Int) {
        onRepostClick(ctx, model, position)
    }

    override fun onRepostClick(ctx: Context, model: TrendTweetVideoViewModel, position: Int) {
        // A repost wrapper resolves to the inner reposted tweet, so that tweet's id and bean are
        // the ones opened.
        val tweetBean = model?.repost?.tweetBean ?: model?.tweetBean
        val tweetId = tweetBean?.tweetId
        // A null or blank tweet id skips navigation without any feedback.
        if (tweetBean != null && tweetId?.isNotBlank() == true) {
            val bean = TweetContainerBean(model?.containerId, model?.containerType, tweetBean)
            // topicId is set only when the host is a TopicDetailActivity and is null everywhere
            // else.
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            ContentActivity.start(
                ctx, tweetId, bean, false,
                TweetTrendLogBean(
                    sourceName, position.toString(), tweetBean.grade, tweetBean.rInfo, topicId
                )
            )
        }
    }

    override fun onCommentClick(ctx: Context, model: TrendTweetVideoViewModel, position: Int) {
        val tweetBean = model?.repost?.tweetBean ?: model?.tweetBean
        val tweetId = tweetBean?.tweetId
        if (tweetBean != null && tweetId?.isNotBlank() == true) {
            val bean = TweetContainerBean(model?.containerId, model?.containerType, tweetBean)
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            // The fourth argument is true here and false in onRepostClick, which is the only
            // difference between the two handlers.
            ContentActivity.start(
                ctx, tweetId, bean, true,
                TweetTrendLogBean(
                    sourceName,
                    position.toString(),
                    tweetBean.grade,
                    tweetBean.rInfo,
                    topicId
                )
            )
        }
    }

    override fun onShareClick(ctx: Context, model: TrendTweetVideoViewModel) {
        // Uses the outer tweetBean and not the repost, and opens TrendCloseTweetDialogFragment for
        // it.
        val tweetBean = model?.tweetBean
        if (tweetBean != null) {
            TrendCloseTweetDialogFragment.show(fragmentManager, tweetBean, sourceName)
        }
    }

    override fun onMoreClick(ctx: Context, model: TrendTweetVideoViewModel) {
        val tweetId = model?.tweetId
        if (tweetId != null) {
            // A grade that is null or not numeric becomes 0, for example "abc" gives 0.
            // TweetGradeCallback ignores every outcome, and this subscription is not added to
            // compositeDisposable.
            dislikeTweet(tweetId, model?.grade?.toIntOrNull() ?: 0)
                .subscribe(TweetGradeCallback())
        }
    }

    override fun onDuetClick(ctx: Context, model: TrendTweetVideoViewModel, position: Int) {
        val tweetBean = model?.repost?.tweetBean ?: model?.tweetBean
        val tweetId = tweetBean?.tweetId
        if (tweetBean != null && tweetId?.isNotBlank() == true) {
            val bean =
                TweetContainerBean(model?.containerId, model?.containerType, tweetBean)
            val topicId = (ctx as? TopicDetailActivity)?.topicId

            // The log bean takes grade and rInfo from the outer model rather than from the
            // resolved tweetBean, so a repost logs the wrapper's grade.
            ContentActivity.start(
                ctx,
                tweetId,
                bean,
                false,
                TweetTrendLogBean(sourceName, position.toString(), model?.grade, model?.tweetBean?.rInfo, topicId)
            )
        }
    }

    /**
     * Both user taps go through openLink, which turns the url into a profile deep link.
     */
    override fun onUserClick(ctx: Context, url: String?) {
        openLink(ctx, url)
    }

    override fun onUserProfileClick(ctx: Context, url: String?) {
        openLink(ctx, url)
    }

    override fun onFollowUser(userId: String?, params: Map<String, Any?>) {
        // Without a user id no request is made.
        if (userId == null) {
            return
        }
        val followCallback = object : ApiSubscriber<FollowResponseBean>() {
            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun showError(code: Int, message: String?) {
                // An empty or null server message falls back to the follow_fail string.
                val errorMsg = if (message.isNullOrEmpty()) {
                    ResourceUtils.getString(R.string.follow_fail)
                } else {
                    message
                }
                showToast(errorMsg)
            }

            override fun onData(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))
            }

            // Reporting runs in onFinish and not in onData, so the log call is not tied to
            // receiving follow data.
            override fun onFinish() {
                TrendLogger.reportResultWithDataSource(
                    params.toMutableMap(),
                    userId,
                    UserManager.currentUserId(),
                    mode, sourceName, sourceId
                )
            }
        }
        UserManager.follow(followTag, userId).subscribe(followCallback)
        // The disposable is read after subscribe so the live subscription is the one that gets
        // tracked.
        addDisposable(followCallback.disposable)
    }

    override fun onUnfollowed(userId: String) {
        // UnfollowCallback shows the same failure toasts as follow but nothing on success.
        val unFollowCallback = UnfollowCallback()
        UserManager.unfollow(followTag, userId).subscribe(unFollowCallback)
        addDisposable(unFollowCallback.disposable)
    }

    override fun onLikeAnimate(heartViewControl: LikeShareAction, model: TrendTweetVideoViewModel) {
        if (model != null) {
            // Resolves the repost through tweetBean.repost, a different path from the model.repost
            // used by the click handlers. Record tweets share their recording, and all other
            // tweets share the whole model.
            val item = model.tweetBean?.repost ?: model.tweetBean
            if (item?.tweetType == "record") {
                heartViewControl.share(item?.recoding?.recording, sourceName, sourceId)
            } else {
                heartViewControl.share(model, sourceName, sourceId)
            }
        }
    }

    override fun onDownloadClick(ctx: Context, model: TrendTweetVideoViewModel, pos: Int) {
        val tweetId = model?.tweetBean?.repost?.tweetId ?: model?.tweetBean?.tweetId
        if (tweetId?.isNotBlank() == true) {
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            // Passes the resolved tweet bean itself rather than a TweetContainerBean, and opens
            // with the flag set to true.
            ContentActivity.start(
                ctx, tweetId,
                model?.tweetBean?.repost ?: model?.tweetBean, true,
                TweetTrendLogBean(
                    sourceName, pos.toString(),
                    model?.grade, model?.tweetBean?.rInfo, topicId
                )
            )
        }
    }

    override fun onLikeChanged(isLiked: Boolean, params: Map<String, Any?>) {
        // Each tracking hook passes a new mutable copy of params, so the caller's map is never the
        // object handed to TrendLogger.
        TrendLogger.reportLikeToggle(isLiked, params.toMutableMap(), sourceName, sourceId)
    }

    override fun onTrackEvent(params: MutableMap<String, Any?>) {
        TrendLogger.reportCardDataSource(params.toMutableMap(), sourceName, sourceId)
    }

    override fun onEventTracked(params: Map<String, Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(), sourceName, sourceId)
    }

    override fun onExposureTracked(params: Map<String, Any?>) {
        TrendLogger.reportMoreButton(params.toMutableMap(), sourceName, sourceId)
    }

    override fun onStatTracked(params: Map<String, Any?>) {
        TrendLogger.reportSubItem(params.toMutableMap(), sourceName, sourceId)
    }

    override fun onPlayTracked(params: Map<String, Any?>) {
        TrendLogger.reportCommentButton(params.toMutableMap(), sourceName, sourceId)
    }

    override fun onBgmClick(logParams: Map<String, Any?>) {
        TrendLogger.reportVideo(logParams.toMutableMap(), sourceName, sourceId)
    }

    override fun onRepost(model: TrendTweetVideoViewModel, pos: Int) {
        // Family pages toggle the pin state instead of sharing
        if (sourceName == "family_main_moment"
            || sourceName == "family_main_cover"
            || sourceName == "family_main_sing"
            || sourceName == "family_main_song_list"
        ) {
            // Sends the current isTop value with the tweet id, and subscribers on RxBus decide how
            // to apply it.
            RxBus.getInstance().post(TrendPinResult(model?.tweetId, model?.isTop, sourceName))
        } else if (model?.tweetType == "repost") {
            // Share parameters are built only when tweetBean is present; otherwise null is passed.
            val fragment = PlayDetailMoreFragment.newInstance(
                false, sourceName ?: "",
                model?.tweetBean?.let { ShareParamsFactory.create(it) }
            )
            // The menu is told whether the current user owns the tweet and whether the source is
            // "tab_moments".
            fragment.buildTweetMenu(
                3,
                UserManager.isCurrentUser(model?.tweetBean?.userId),
                model?.tweetBean,
                sourceName == "tab_moments",
                model?.tweetBean?.user
            )
            // The dialog is shown only with a fragment manager, under PlayDetailShareDialog's
            // simple class name as its tag.
            if (fragmentManager != null) {
                fragment.showAllowingStateLoss(
                    fragmentManager,
                    PlayDetailShareDialog::class.java.simpleName
                )
            }
        } else {
            // Non-repost tweets on other pages open the tweet detail sheet with the resolved bean,
            // and topicId is always null in this log bean.
            val bean = model?.tweetBean?.repost ?: model?.tweetBean
            if (bean != null) {
                ShareHelper4.showTweetDetail(
                    fragmentManager, bean, sourceName ?: "",
                    true, TweetTrendLogBean(
                        sourceName, pos.toString(),
                        bean.grade, bean.rInfo, null
                    ), true
                )
            }
        }
    }

    override fun onCommentPanelShow(
        anchorX: Int,
        anchorY: Int,
        model: TrendTweetVideoViewModel,
        pos: Int
    ) {

        // Blocks only an explicit false. A null valid or a missing repost passes: tweetBean.valid
        // = null with no repost proceeds, while repost.valid = false stops here.
        if (model?.tweetBean?.valid != false && model?.tweetBean?.repost?.valid != false) {
            val bean = model?.tweetBean?.repost ?: model?.tweetBean
            if (bean != null) {
                ShareHelper4.showTweetDetail(
                    fragmentManager, bean, StateManager.getInstance().currentPageName ?: "",
                    enableQuickPro = true, logBBean = TweetTrendLogBean(
                        sourceName, pos.toString(), bean.grade, bean.rInfo, null
                    )
                )
            }
        }
    }

    private fun openLink(context: Context, link: String?) {
        UrlRouter.openUrlForResult(
            context, DeepLinks.getProfileInfoUrl(link)
        )
    }

    /**
     * Creates the container on first use so that instances that never subscribe allocate nothing.
     */
    private fun addDisposable(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * The Playback argument is ignored, and only the progress value reaches the listeners.
     */
    override fun onProgress(mp: Playback, progress: Int) {
        progressListeners.forEach { it.onProgress(progress) }
    }

    /**
     * A listener that gets the raw progress value forwarded from the player.
     */
    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * Every handler is empty, so the result of the grade request never reaches the user.
     */
    class TweetGradeCallback : ApiSubscriber<EmptyResponse>() {
        override fun onNetworkError() {
        }

        override fun showError(code: Int, message: String?) {
        }

        override fun onData(model: EmptyResponse?) {}

        override fun onFinish() {}
    }

    /**
     * Shows a network toast or the server's error message, falling back to follow_fail, and does
     * nothing on data or finish.
     */
    class UnfollowCallback : ApiSubscriber<EmptyResponse>() {
        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error_toast))
        }

        override fun showError(code: Int, message: String?) {
            val errorMsg = if (message.isNullOrEmpty()) {
                ResourceUtils.getString(R.string.follow_fail)
            } else {
                message
            }
            showToast(errorMsg)
        }

        override fun onFinish() {
        }

        override fun onData(model: EmptyResponse) {}
    }
}
