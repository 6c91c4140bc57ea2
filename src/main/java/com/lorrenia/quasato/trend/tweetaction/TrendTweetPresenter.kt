/*
 * Presenter for the trend tweet image adapter: it turns taps on a tweet card into screen launches
 * (ContentActivity, PreviewActivity, profile deep links, dialogs), network actions (follow,
 * unfollow, dislike) and tracking reports sent to TrendLogger. Most handlers act on the reposted
 * tweet when the card wraps one and fall back to the card's own tweet otherwise. The page tags
 * pageName and pageId go into every log call, and pageName also picks the branch taken in
 * onCommentClicked. Follow and unfollow subscriptions are gathered in one lazily created
 * CompositeDisposable shared by the presenter.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.share.ShareParamsFactory
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.detail.PreviewActivity
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.PlayDetailMoreFragment
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetImageAdapter
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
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

/**
 * Constructor arguments are copied into fields in init; none of them are changed afterwards.
 */
class TrendTweetPresenter(pageName: String?, pageId: String?, followTag: String, httpClient: QuasatoApiClient, fragmentManager: FragmentManager?) : TrendTweetImageAdapter.TrendTweetImageListener {
    // 主TAG
    private var pageName: String? = ""
    // 二级TAG
    private var pageId: String? = ""

    /**
     * Passed as the first argument to both UserManager.followUser and unfollowUser.
     */
    private val followTag: String
    private val httpClient: QuasatoApiClient
    /**
     * Stays null until the first addDisposable call; only follow and unfollow subscriptions are
     * added to it.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Nullable: onCommentClicked shows its menu only when it is set, while the other dialog
     * helpers receive it as it is.
     */
    private val fragmentManager: FragmentManager?

    init {
        this.pageName = pageName
        this.pageId = pageId
        this.followTag = followTag
        this.httpClient = httpClient
        this.fragmentManager = fragmentManager
    }

    /**
     * Tapping the card body therefore opens the same detail page as the repost action;
     * onReportClicked also falls back here for logged-out users.
     */
    override fun onItemClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        onRepostClicked(ctx, trendBaseTweetViewModel, position)
    }

    override fun onRepostClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        // A card wrapping a repost opens the original tweet; if the tweet is null or its id is
        // blank, nothing happens.
        val tweetBean = trendBaseTweetViewModel?.repost?.tweetBean ?: trendBaseTweetViewModel?.tweetBean
        if (tweetBean != null && !tweetBean.tweetId.isNullOrBlank()) {
            val tweetContainerBean = TweetContainerBean(trendBaseTweetViewModel?.containerId, trendBaseTweetViewModel?.containerType, tweetBean)
            // topicId is filled only when the host screen is a TopicDetailActivity, otherwise it
            // is logged as null.
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            // The adapter position becomes the log position as a string, e.g. position 3 is logged
            // as "3".
            ContentActivity.start(ctx, tweetBean.tweetId, tweetContainerBean,
                    false, TweetTrendLogBean(pageName, position.toString(), tweetBean.grade, tweetBean.rInfo, topicId))
        }
    }

    override fun onMoreClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        val tweetBean = trendBaseTweetViewModel?.repost?.tweetBean ?: trendBaseTweetViewModel?.tweetBean
        if (tweetBean != null && !tweetBean.tweetId.isNullOrBlank()) {
            val tweetContainerBean = TweetContainerBean(trendBaseTweetViewModel?.containerId, trendBaseTweetViewModel?.containerType, tweetBean)
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            // Same path as onRepostClicked; the only difference is the extra trailing true passed
            // to ContentActivity.start.
            ContentActivity.start(ctx, tweetBean.tweetId, tweetContainerBean,
                    false, TweetTrendLogBean(pageName, position.toString(), tweetBean.grade, tweetBean.rInfo, topicId), true)
        }
    }

    override fun onDeleteClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        // Unlike the other handlers, the repost is chosen by tweetType == "repost" and read from
        // tweetBean.repost, so a repost-typed card with no inner repost yields null and the method
        // returns.
        val tweetBean = if (trendBaseTweetViewModel?.tweetType == "repost") {
            trendBaseTweetViewModel.tweetBean?.repost
        } else {
            trendBaseTweetViewModel?.tweetBean
        }
        val topicId = (ctx as? TopicDetailActivity)?.topicId
        // The elvis return stops the launch when the tweet or its image list is null; images
        // without a url are dropped, and position is passed both to PreviewActivity and to the log
        // bean.
        PreviewActivity.start(ctx,
                tweetBean?.images?.mapNotNull { it.url } ?: return,
                position, tweetBean.user?.stageName,
                tweetBean, TweetTrendLogBean(pageName, position.toString(), tweetBean.grade, tweetBean.rInfo, topicId))
    }

    /**
     * Both user handlers open the profile deep link built from userUrl.
     */
    override fun onUserOpened(ctx: Context, userUrl: String?) {
        launchUrl(ctx, userUrl)
    }

    override fun onAvatarClicked(ctx: Context, userUrl: String?) {
        launchUrl(ctx, userUrl)
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    /**
     * A null userId sends no request. The success toast uses follow_success; an error shows the
     * server message or, when that is empty, follow_fail; a network failure shows
     * network_error_toast.
     */
    override fun onFollowRequested(userId: String?, params: Map<String, Any?>) {
        if (userId == null) return
        val followCallback = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(com.lorrenia.quasato.R.string.follow_success))
            }

            // Runs on both success and failure, so the follow result is always reported together
            // with its mode (whether the call succeeded).
            override fun onFinish() {
                // params is copied into a new mutable map before logging, along with the followed
                // user id, the current user id and the page tags.
                TrendLogger.reportResultWithDataSource(params.toMutableMap(), userId, UserManager.instance.userId(),
                        mode,
                        pageName, pageId)
            }

            override fun showError(code: Int, errorMessage: String?) {
                showToast(if (errorMessage.isNullOrEmpty()) ResourceUtils.getString(com.lorrenia.quasato.R.string.follow_fail) else errorMessage)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(com.lorrenia.quasato.R.string.network_error_toast))
            }
        }
        UserManager.instance.followUser(followTag, userId)
                .subscribe(followCallback)

        // The disposable is read from the callback only after subscribe has run.
        addDisposable(followCallback.disposable)
    }

    /**
     * Only failures give feedback: errors toast the server message or follow_fail, network
     * failures toast network_error_toast, and success and finish do nothing.
     */
    class UnfollowCallback : ApiSubscriber<EmptyResponse>() {
        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error_toast))
        }

        override fun onData(model: EmptyResponse) {
        }

        override fun onFinish() {

        }

        override fun showError(code: Int, errorMessage: String?) {
            showToast(if (errorMessage.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else errorMessage)
        }
    }

    // Unfollows the given user.
    override fun onFollowSucceeded(userId: String) {
        if (userId == null) return
        val unFollowCallback = UnfollowCallback()
        // Same followTag as onFollowRequested, so follow and unfollow go through one tag.
        UserManager.instance.unfollowUser(followTag, userId)
                .subscribe(unFollowCallback)
        addDisposable(unFollowCallback.disposable)
    }

    /**
     * The tweet on display is the repost if present; recording tweets share their recording
     * object, and every other type shares the whole view model cast to TrendBaseTweetViewModel.
     */
    override fun onAnimationStarted(heartViewControl: LikeShareAction, trendBaseTweetViewModel: TrendTweetImageViewModel) {
        if (trendBaseTweetViewModel != null) {
            val tweetBean = trendBaseTweetViewModel.tweetBean
            val displayTweetBean = tweetBean?.repost ?: trendBaseTweetViewModel.tweetBean
            if (displayTweetBean?.tweetType == "record") {
                heartViewControl.share(displayTweetBean?.recoding?.recording, pageName, pageId)
            } else {
                heartViewControl.share(trendBaseTweetViewModel as TrendBaseTweetViewModel, pageName, pageId)
            }
        }
    }

    override fun onReportClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        // Logged-out users get the plain detail page instead of this flow.
        if (!UserManager.instance.isLogin()) {
            onItemClicked(ctx, trendBaseTweetViewModel, position)
            return
        }

        // Both the id and the bean passed on prefer the repost; this call passes true where the
        // repost and more handlers pass false, and takes grade from the view model rather than the
        // tweet.
        val tweetId = trendBaseTweetViewModel?.tweetBean?.repost?.tweetId ?: trendBaseTweetViewModel?.tweetBean?.tweetId
        if (!tweetId.isNullOrBlank()) {
            val topicId = (ctx as? TopicDetailActivity)?.topicId
            ContentActivity.start(ctx, tweetId,
                    trendBaseTweetViewModel?.tweetBean?.repost ?: trendBaseTweetViewModel?.tweetBean,
                    true, TweetTrendLogBean(pageName, position.toString(), trendBaseTweetViewModel?.grade, trendBaseTweetViewModel?.tweetBean?.rInfo, topicId))
        }
    }

    /**
     * Uses the card's own tweetBean, not its repost; nothing is shown when it is null.
     */
    override fun onShareClicked(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel) {
        trendBaseTweetViewModel?.tweetBean?.let {
            TrendCloseTweetDialogFragment.show(fragmentManager, it, pageName)
        }
    }

    override fun onItemOpened(ctx: Context, trendBaseTweetViewModel: TrendTweetImageViewModel) {
        trendBaseTweetViewModel?.tweetId?.let {
            // grade is parsed to an int, with a missing or non-numeric value sent as 0, e.g. "5"
            // gives 5 and "high" gives 0.
            dislikeTweet(it, trendBaseTweetViewModel.grade?.toIntOrNull() ?: 0)
                    .subscribe(TweetGradeCallback())
        }
    }

    /**
     * Every override is empty, so the dislike result and any error are dropped without feedback.
     */
    private class TweetGradeCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(t: EmptyResponse?) {

        }

        override fun showError(code: Int, errorMessage: String?) {

        }

        override fun onFinish() {

        }

        override fun onNetworkError() {

        }

    }

    override fun onCommentClicked(trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        // On these four family pages the action posts a TrendPinResult with the tweet id, its
        // isTop flag and the page on RxBus instead of opening a menu.
        if (pageName == "family_main_moment"
                || pageName == "family_main_cover"
                || pageName == "family_main_sing"
                || pageName == "family_main_song_list") {
            RxBus.getInstance().post(TrendPinResult(trendBaseTweetViewModel?.tweetId, trendBaseTweetViewModel?.isTop, pageName))
        } else if (trendBaseTweetViewModel?.tweetType == "repost") {
            // For reposts the more menu gets share params built from the card's own tweet, or null
            // when that tweet is null.
            val moreFragment = PlayDetailMoreFragment.newInstance(false, pageName
                    ?: "", trendBaseTweetViewModel.tweetBean?.let { ShareParamsFactory.create(it) })
            // Arguments in order: the constant 3, whether the current user owns the tweet, the
            // tweet, whether the page is tab_moments, and the tweet's user.
            moreFragment.buildTweetMenu(
                    3,
                    UserManager.instance.isCurrentUser(trendBaseTweetViewModel?.tweetBean?.userId),
                    trendBaseTweetViewModel?.tweetBean,
                    pageName == "tab_moments",
                    trendBaseTweetViewModel.tweetBean?.user
            )
            // The dialog tag is PlayDetailShareDialog's simple class name even though a
            // PlayDetailMoreFragment is shown.
            fragmentManager?.let { moreFragment.showAllowingStateLoss(it, PlayDetailShareDialog::class.java.simpleName) }
        } else {
            // valid != false treats a null flag as valid, so only an explicit false on the tweet
            // or its repost blocks the sheet.
            if (trendBaseTweetViewModel?.tweetBean?.valid != false
                    && trendBaseTweetViewModel?.tweetBean?.repost?.valid != false) {
                (trendBaseTweetViewModel?.tweetBean?.repost
                        ?: trendBaseTweetViewModel?.tweetBean)?.let {
                    // topicId is always null here, and the trailing true is the only argument
                    // onShowPopup leaves out.
                    ShareHelper4.showTweetDetail(fragmentManager, it,
                            pageName ?: "", true, TweetTrendLogBean(pageName, position.toString(),
                            it.grade, it.rInfo, null), true)
                }
            }
        }
    }

    override fun onShowPopup(x: Int, y: Int, trendBaseTweetViewModel: TrendTweetImageViewModel, position: Int) {
        if (trendBaseTweetViewModel?.tweetBean?.valid != false
                && trendBaseTweetViewModel?.tweetBean?.repost?.valid != false) {
            (trendBaseTweetViewModel?.tweetBean?.repost
                    ?: trendBaseTweetViewModel?.tweetBean)?.let {
                // The source page comes from StateManager rather than pageName, falling back to an
                // empty string when it is null.
                ShareHelper4.showTweetDetail(fragmentManager, it,
                        StateManager.getInstance().sourcePage ?: "", true, TweetTrendLogBean(pageName, position.toString(),
                        it.grade, it.rInfo, null))
            }
        }
    }

    private fun launchUrl(context: Context, userUrl: String?) {
        // userUrl goes through DeepLinks.getProfileInfoUrl before UrlRouter opens it.
        UrlRouter.openUrlForResult(context, DeepLinks.getProfileInfoUrl(userUrl))
    }

    override fun onLikeRequested(params: Map<String, Any?>) {
        // Each tracking handler below copies params into a new mutable map and adds the page tags
        // before handing it to TrendLogger.
        TrendLogger.reportCardDataSource(params.toMutableMap(), pageName, pageId)
    }

    override fun onRepostTracked(params: Map<String, Any?>?) {
        // A null params map becomes an empty one, so the logger always receives a map; this call
        // also flushes.
        TrendLogger.reportCardDataSourceAndFlush(params.orEmpty().toMutableMap(), pageName, pageId)
    }

    override fun onCommentTracked(params: Map<String, Any?>?) {
        // Comment taps are reported as the more-button event.
        TrendLogger.reportMoreButton(params.orEmpty().toMutableMap(), pageName, pageId)
    }

    override fun onLikeToggled(isLikeTrue: Boolean, params: Map<String, Any?>) {
        TrendLogger.reportLikeToggle(isLikeTrue, params.toMutableMap(), pageName, pageId)
    }

    override fun onShowTracked(params: Map<String, Any?>?) {
        // The share report carries whether WhatsApp is installed.
        TrendLogger.reportWhatsappShare(params.orEmpty().toMutableMap(), ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_whatsapp)), pageName, pageId)
    }

    override fun onDetailTracked(params: Map<String, Any?>?) {
        // Detail tracking is reported as the comment-button event.
        TrendLogger.reportCommentButton(params.orEmpty().toMutableMap(), pageName, pageId)
    }

    override fun onExposeTracked(params: Map<String, Any?>?) {
        // Expose tracking is reported as the delete-button event.
        TrendLogger.reportDeleteButton(params.orEmpty().toMutableMap(), pageName, pageId)
    }

}
