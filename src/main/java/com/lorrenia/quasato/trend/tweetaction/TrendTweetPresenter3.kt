/*
 * Handles every action callback of the tweet list. Taps open the detail screen, a profile link,
 * dialogs or share menus. Follow, unfollow and grade changes run as Rx requests, and tracking
 * callbacks pass copied parameter maps to TrendLogger along with the source and sub-source set at
 * construction. The detail handlers show the reposted original before the wrapping tweet, and
 * build a TweetTrendLogBean from source, list position, grade, rInfo and a topic id. Disposables
 * from follow and unfollow requests are gathered in a CompositeDisposable that is created lazily.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.share.ShareParamsFactory
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.PlayDetailMoreFragment
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetTextAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetTextViewModel
import com.lorrenia.quasato.trend.dialog.TrendCloseTweetDialogFragment
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 推文通用的响应交互处理
 */
class TrendTweetPresenter3(
    sourceArg: String?,
    subSourceArg: String?,
    private val followTag: String,
    private val httpClient: QuasatoApiClient,
    private val fragmentManager: FragmentManager?
) : TrendTweetTextAdapter.TweetActionListener {

    /**
     * Null until addDisposable first runs. It holds only follow and unfollow subscriptions; the
     * dislike request in onContentClick is not added.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Set from the constructor argument in init. Every log bean and logger call carries it, and
     * onShareClick compares it with fixed page names to choose between pinning and sharing.
     */
    private var source: String? = ""
    private var subSource: String? = ""

    init {
        source = sourceArg
        subSource = subSourceArg
    }

    /**
     * A row tap goes through onActionClick, so it opens the same detail screen as the action
     * button.
     */
    override fun onItemClick(context: Context, model: TrendTweetTextViewModel, position: Int) {
        onActionClick(context, model, position)
    }

    /**
     * 打开动态详情
     */
    override fun onActionClick(context: Context, model: TrendTweetTextViewModel, position: Int) {
        //判断是否为转发类型, 如果是就打开原tweet
        val tweet = model?.repost?.tweetBean ?: model?.tweetBean
        // Nothing opens when neither the repost's tweet nor the tweet itself is present, or when
        // its id is null or blank.
        tweet?.let {
            val tweetId = it.tweetId
            if (!tweetId.isNullOrBlank()) {
                // A topic id is logged only when the host screen is a TopicDetailActivity; on any
                // other screen it is null.
                val topicId = if (context is TopicDetailActivity) context.topicId else null
                // The position is logged as text, so list position 4 becomes "4".
                val logInfo = TweetTrendLogBean(source, position.toString(), it.grade, it.rInfo, topicId)
                ContentActivity.start(context, tweetId, it, false, logInfo)
            }
        }
    }

    /**
     * 打开推文评论界面
     */
    override fun onCommentClick(context: Context, model: TrendTweetTextViewModel, position: Int) {
        //判断是否为转发类型, 如果是就打开原tweet
        val tweet = model?.repost?.tweetBean ?: model?.tweetBean
        tweet?.let {
            val tweetId = it.tweetId
            if (!tweetId.isNullOrBlank()) {
                val topicId = if (context is TopicDetailActivity) context.topicId else null
                val logInfo = TweetTrendLogBean(source, position.toString(), it.grade, it.rInfo, topicId)
                // Same as onActionClick except for the extra trailing true argument passed to
                // ContentActivity.start.
                ContentActivity.start(context, tweetId, it, false, logInfo, true)
            }
        }
    }

    /**
     * 去往用户主页
     */
    override fun onUserClick(context: Context, userId: String?) {
        // The avatar and the name both go through openUrl, which turns the user id into a profile
        // deep link.
        openUrl(context, userId)
    }

    /**
     * 去往用户主页
     */
    override fun onNameClick(context: Context, userId: String?) {
        openUrl(context, userId)
    }

    /**
     * 用户关注
     */
    override fun onFollow(userId: String, params: Map<String, Any?>) {
        userId ?: return
        val callback = object : ApiSubscriber<Any>() {
            override fun onData(model: Any?) {
                // The cast expects a FollowResponseBean; any other non-null response type throws
                // ClassCastException inside onData.
                val followRes = model as FollowResponseBean
                onFollowSuccess(followRes)
            }

            override fun showError(code: Int, message: String?) {
                // A null or empty server message falls back to the follow_fail string resource.
                showToast(message.takeIf { !it.isNullOrEmpty() } ?: ResourceUtils.getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
                // Runs once the request ends, on both success and failure, and reports a mutable
                // copy of params with the target user id and the current user id.
                TrendLogger.reportResultWithDataSource(params.toMutableMap(), userId, UserManager.getUserId(), mode,
                    source, subSource);
            }

            fun onFollowSuccess(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))
            }
        }
        UserManager.follow(followTag, userId)
            .subscribe(callback)
        // The subscriber's disposable is stored in the shared composite so the request can be
        // tracked with the others.
        addDisposable(callback.disposable)
    }

    /**
     * 取消关注
     */
    override fun onFollowed(userId: String) {
        userId ?: return
        // For unfollow only the error paths show toasts; success and finish do nothing.
        val callback = object : ApiSubscriber<Any>() {
            override fun onData(model: Any?) {
                onUnfollowed(model as EmptyResponse)
            }

            override fun showError(code: Int, message: String?) {
                // Unfollow failures reuse the follow_fail fallback text.
                showToast(message.takeIf { !it.isNullOrEmpty() } ?: ResourceUtils.getString(R.string.follow_fail))

            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))

            }

            fun onUnfollowed(model: EmptyResponse) {

            }

            override fun onFinish() {

            }
        }
        UserManager.unfollow(followTag, userId).subscribe(callback)
        addDisposable(callback.disposable)
    }

    /***
     * 推文点赞动画
     */
    override fun onLikeAnimation(heartViewControl: LikeShareAction, model: TrendTweetTextViewModel) {

        model?.let {
            // Here the repost is read from tweetBean.repost, not from the repost.tweetBean path
            // the detail handlers use.
            val tweet = it.tweetBean?.repost ?: it.tweetBean
            // For a "record" tweet the nested recording bean is passed to the like and share
            // control; for any other type the whole view model is passed.
            if (tweet?.tweetType == "record") {
                val recordingBean = tweet?.recoding?.recording
                heartViewControl.share(recordingBean, source, subSource)
            } else {
                heartViewControl.share(it, source, subSource)
            }
        }
    }

    /**
     * 点击头部(imageView 和title textView) 关闭动态
     */
    override fun onTitleClick(context: Context, model: TrendTweetTextViewModel) {
        // Opens the close-tweet dialog only when a tweet bean exists; fragmentManager is passed as
        // is, even when null.
        model?.tweetBean?.let {
            TrendCloseTweetDialogFragment.show(fragmentManager, it,source)
        }
    }

    override fun onContentClick(context: Context, model: TrendTweetTextViewModel) {
        model?.tweetId?.let {
            // The grade is parsed as an integer, and a null or non-numeric value becomes 0, so "3"
            // gives 3 and "abc" gives 0. The result goes to GradeUpdateCallback and its disposable
            // is not kept.
            dislikeTweet(it, model?.grade?.toIntOrNull() ?: 0).subscribe(GradeUpdateCallback())
        }
    }

    override fun onMoreClick(context: Context, model: TrendTweetTextViewModel, position: Int) {
        // Logged-out users get the ordinary detail screen through onItemClick instead of the more
        // path.
        if (!UserManager.isLogin()) {
            onItemClick(context,model,position)
            return
        }
        val tweetId = model?.tweetBean?.repost?.tweetId ?: model?.tweetBean?.tweetId
        if (!tweetId.isNullOrBlank()) {
            val topicId = if (context is TopicDetailActivity) context.topicId else null
            val tweet = model?.tweetBean?.repost ?: model?.tweetBean
            // The grade comes from the view model and rInfo from the wrapping tweetBean, not from
            // the resolved tweet.
            val logInfo = TweetTrendLogBean(source, position.toString(), model?.grade, model?.tweetBean?.rInfo, topicId)
            // Differs from onActionClick in passing true as the fourth argument.
            ContentActivity.start(context, tweetId, tweet, true, logInfo)
        }
    }

    /***
     * 点赞事件上传
     */
    override fun onLikeToggled(like: Boolean, params: Map<String, Any?>) {
        // Passes a mutable copy so the logger can change the map without touching the caller's
        // map.
        TrendLogger.reportLikeToggle(like, params.toMutableMap(), source, subSource)
    }

    override fun onShareClick(model: TrendTweetTextViewModel, position: Int) {
        // On these four family page sources, a TrendPinResult with the tweet id, top flag and
        // source is posted on RxBus instead of showing any share UI.
        if (source == "family_main_moment" || source == "family_main_cover" || source == "family_main_sing" || source == "family_main_song_list") {
            RxBus.getInstance()
                .post(TrendPinResult(model?.tweetId, model?.isTop, source))
        } else {
            // A repost gets the more menu built from the wrapping tweet bean, with menu type 3.
            // isMoment is true only on the "tab_moments" source.
            if (model?.tweetType == "repost") {
                val shareParams = model?.tweetBean?.let { ShareParamsFactory.create(it) }
                val shareDialog = PlayDetailMoreFragment.newInstance(
                    false, source.orEmpty(), shareParams
                )
                val isMe = UserManager.isMe(model?.tweetBean?.userId)
                val isMoment = source == "tab_moments"
                shareDialog.buildTweetMenu(
                    3, // 推文
                    isMe,
                    model?.tweetBean,
                    isMoment,
                    model?.tweetBean?.user
                )
                // The menu is shown only when a fragment manager exists, and it is tagged with
                // PlayDetailShareDialog's simple class name.
                fragmentManager?.let {
                    shareDialog.showAllowingStateLoss(it, PlayDetailShareDialog::class.java.simpleName)
                }
            } else {
                // Other tweets open the ShareHelper4 detail for the resolved tweet, with a null
                // source turned into an empty string.
                val tweet = model?.tweetBean?.repost ?: model?.tweetBean
                if (tweet != null) {
                    ShareHelper4.showTweetDetail(
                        fragmentManager,
                        tweet,
                        source ?: "",
                        true,
                        TweetTrendLogBean(
                            source,
                            position.toString(),
                            tweet.grade,
                            tweet.rInfo,
                            null
                        ),
                        true
                    )
                }
            }
        }

    }

    /**
     * 动态上滑曝光上报
     */
    override fun onPositionReported(
        firstVisiblePosition: Int,
        lastVisiblePosition: Int,
        model: TrendTweetTextViewModel,
        position: Int
    ) {
        // 如果动态被删除或者作者设置了隐私，代理不上曝光
        if ((model?.tweetBean?.valid ?: true) && (model?.tweetBean?.repost?.valid ?: true)) {
            (model?.tweetBean?.repost ?: model?.tweetBean)?.let {
                // The page name comes from StateManager rather than from source, with null
                // becoming empty, while the log bean still carries source.
                val sourceName = StateManager.getInstance().currentPageName
                ShareHelper4.showTweetDetail(
                    fragmentManager,
                    it,
                    sourceName ?: "",
                    true,
                    TweetTrendLogBean(
                        source, position.toString(), it.grade,
                        it.rInfo, null
                    )
                )
            }
        }
    }

    /**
     * 打开Link
     */
    private fun openUrl(context: Context, link: String?) {

        // The link argument is a user id that DeepLinks turns into a profile URL.
        UrlRouter.openUrlForResult(context, DeepLinks.getProfileInfoUrl(link))
    }

    override fun trackImpression(params: Map<String, Any?>) {
        // Each tracking method passes a fresh mutable copy of params plus source and sub-source to
        // one TrendLogger report.
        TrendLogger.reportCardDataSource(params.toMutableMap(), source, subSource)
    }

    override fun trackClick(params: Map<String, Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(), source, subSource)
    }

    override fun trackComment(params: Map<String, Any?>) {
        TrendLogger.reportMoreButton(params.toMutableMap(), source, subSource)
    }

    override fun trackShow(params: Map<String, Any?>) {
        // Also reports whether the app named by the share_type_whatsapp string resource is
        // installed.
        TrendLogger.reportWhatsappShare(params.toMutableMap(), ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_whatsapp)), source, subSource)
    }

    override fun trackLike(params: Map<String, Any?>) {
        // The like tracker calls reportCommentButton.
        TrendLogger.reportCommentButton(params.toMutableMap(), source, subSource)
    }

    override fun trackMore(params: Map<String, Any?>) {
        // The more tracker calls reportDeleteButton.
        TrendLogger.reportDeleteButton(params.toMutableMap(), source, subSource)
    }


    private fun addDisposable(disposable: Disposable) {
        // Creates the composite on first use, so nothing is allocated until a follow or unfollow
        // request runs.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    /**
     * Subscriber for the dislike request; every handler is empty, so the result and any errors are
     * ignored. onData casts to a nullable EmptyResponse, so a null result passes and any other
     * type throws.
     */
    class GradeUpdateCallback : ApiSubscriber<Any>() {
        override fun onData(model: Any?) {
            onGradeUpdated(model as EmptyResponse?)
        }

        override fun showError(code: Int, message: String?) {

        }

        override fun onNetworkError() {

        }

        fun onGradeUpdated(model: EmptyResponse?) {

        }

        override fun onFinish() {

        }
    }

}
