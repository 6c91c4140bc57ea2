/*
 * Handles taps, exposures and tracking callbacks from the trend tweet list. Each callback does one
 * of these: starts playback, opens a profile, gift, close or share dialog, posts an RxBus event,
 * calls a tweet or follow API, or passes a tracking map to TrendLogger. Logs and player configs
 * are stamped with the pageId and pageName given at construction. Playback runs through
 * playRecordings, and several play handlers then post a PlayRequestEvent carrying pageTag, so
 * setPageTag should be called before the list is used. Follow and unfollow subscriptions are kept
 * in a CompositeDisposable that is created when first needed.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.share.ShareParamsFactory
import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.playlist.toMediaSource
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.PlayDetailMoreFragment
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter2
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.dialog.TrendCloseTweetDialogFragment
import com.lorrenia.quasato.trend.giftdialog.SendGiftDialog
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.animView.LikeShareAction
import com.lorrenia.quasato.trend.TrendLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 实现Trend Adapter 的处理 item 事件的代码
 */
class TrendTweetPresenter2<M : TrendTweetMusicViewModel> : TrendTweetMusicAdapter2.TrendItemListener<M> {
    /**
     * Passed with pageName to every TrendLogger report and LogRecordBean; pageId also picks the
     * branch in onItemMore and is checked against "tab_moments".
     */
    private var pageId: String? = null
    private var pageName: String? = null
    /**
     * Sent as the first argument of both UserManager.follow and UserManager.unfollow.
     */
    private val followTag: String
    private val httpClient: QuasatoApiClient
    /**
     * May be null; onItemMore then shows no menu of its own, while ShareHelper4 and
     * TrendCloseTweetDialogFragment receive it as it is.
     */
    private val fragmentManager: FragmentManager?
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Empty until setPageTag is called; copied into every PlayRequestEvent posted here.
     */
    private var pageTag: String = ""

    constructor(pageId: String?, pageName: String?, followTag: String, httpClient: QuasatoApiClient, fragmentManager: FragmentManager?) {
        this.pageId = pageId
        this.pageName = pageName
        this.followTag = followTag
        this.httpClient = httpClient
        this.fragmentManager = fragmentManager
    }

    /**
     * Profile taps and user clicks both open the profile through startRouteWithLog.
     */
    override fun onUserClick(ctx: Context, userId: String?) {
        startRouteWithLog(ctx, userId)
    }

    override fun onUserProfile(ctx: Context, userId: String?) {
        startRouteWithLog(ctx, userId)
    }

    /**
     * Delegates to onItemShare with type in the pos slot, so type becomes the position string in
     * the log bean and in the PlayRequestEvent.
     */
    override fun onItemClick(ctx: Context, pos: Int, model: M, type: Int) {
        onItemShare(ctx, model, type)
    }

    override fun onItemDetail(ctx: Context, model: M) {
        // Only a FragmentActivity context opens the gift dialog. Any other context does
        // nothing.
        if (ctx is FragmentActivity) {
            // The reposted tweet's id wins over the outer one, so a repost of tweet B opens the
            // gift dialog for B.
            SendGiftDialog.newInstance(model.tweetBean?.repost?.tweetId
                    ?: model.tweetBean?.tweetId).also {
                // The dialog's player gets the recording chosen the same repost-first way, turned
                // into a media source tagged with this page.
                it.setPlayer((model.tweetBean?.repost?.recoding
                        ?: model.tweetBean?.recoding)?.toMediaSource(LogRecordBean.obtain(pageId, pageName)))
            }.let {
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                ctx.supportFragmentManager.beginTransaction().add(it, SendGiftDialog.javaClass.simpleName).commitAllowingStateLoss()
            }
        }
    }

    override fun onItemRepost(ctx: Context, data: M) {
        data?.tweetId?.let {
            // The grade string becomes the reason code: "5" gives 5, while null or non-numeric
            // text gives 0. TweetGradeObserver ignores every outcome.
            dislikeTweet(tweetId = it, reason = data.grade?.toIntOrNull() ?: 0)
                .subscribe(TweetGradeObserver())

        }
    }

    override fun onItemShare(ctx: Context, model: M, pos: Int) {
        // Only set when the context is a TopicDetailActivity; otherwise the log bean gets a null
        // topic.
        val topicId = (ctx as? TopicDetailActivity?)?.topicId
        model.theMusic.let {
            // Plays theMusic with repeat count 0; playRecordings does nothing when the recording
            // is null.
            playRecordings(it, 0, TweetTrendLogBean(pageId, "$pos", model.grade, model.tweetBean?.rInfo, topicId))
        }

        // Posted even when no recording was played.
        RxBus.getInstance().post(PlayRequestEvent(pageTag, pos))

    }

    override fun onItemComment(ctx: Context, pos: Int, model: M, type: Int) {
        val topicId = (ctx as? TopicDetailActivity?)?.topicId
        // Same flow as onItemShare but with repeat count 3, and type stands in as the position.
        playRecordings(model.theMusic, 3, TweetTrendLogBean(pageId, "$type", model.grade, model.tweetBean?.rInfo, topicId))
        RxBus.getInstance().post(PlayRequestEvent(pageTag, type))
    }

    override fun onItemPlay(ctx: Context, data: M) {
        // No dialog when the model has no tweetBean.
        data?.tweetBean?.let {
            TrendCloseTweetDialogFragment.show(fragmentManager, it, pageId)
        }
    }

    override fun onItemPlayAt(ctx: Context, model: M, position: Int) {
        val topicId = (ctx as? TopicDetailActivity?)?.topicId
        (model.tweetBean?.repost?.recoding ?: model.tweetBean?.recoding).let {
            playRecordings(it, 2, TweetTrendLogBean(pageId, "$position", model.grade, model.tweetBean?.rInfo, topicId))
        }
    }

    override fun onForwardTrack(params: Map<String, Any?>) {
        // Each tracking callback below passes a fresh mutable copy of params, made by
        // toMutableMap, to the TrendLogger report it calls, so the caller's map is left as it was.
        TrendLogger.reportGiftButton(params.toMutableMap(), pageId, pageName)
    }

    override fun onLike(params: Map<String, Any?>) {
        TrendLogger.reportCover(params.toMutableMap(), pageId,pageName)
    }

    override fun onCommentTrack(params: Map<String, Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(),pageId,pageName)
    }

    override fun onItemAnimate(heartViewControl: LikeShareAction, model: M) {
        updateHeartAnimation(model, heartViewControl)
    }

    override fun onLikeToggle(isLike: Boolean, params: Map<String, Any?>) {
        TrendLogger.reportLikeToggle(isLike,params.toMutableMap(),pageId,pageName)
    }

    override fun onAvatarTrack(params: Map<String, Any?>) {
        TrendLogger.reportMoreButton(params.toMutableMap(), pageId,pageName)
    }

    override fun onRepostTrack(params: Map<String, Any?>) {
        TrendLogger.reportCommentButton(params.toMutableMap(), pageId,pageName)
    }

    override fun onUserAction(params: Map<String, Any?>, targetId: String?) {
        TrendLogger.reportUserAvatar(params.toMutableMap(), targetId, pageId,pageName)
    }

    override fun onCommentClick(params: Map<String, Any?>) {
        // The share button's report carries whether WhatsApp is installed.
        TrendLogger.reportWhatsappShare(params.toMutableMap(),
                ScreenUtils2.isAppInstalled(ResourceUtils.getString(R.string.share_type_whatsapp)),
                pageId,pageName)
    }

    override fun onItemDelete(ctx: Context, pos: Int, model: M) {
        // Logs a "follow:join_now" click for the current page and source from StateManager, then
        // goes home; neither pos nor model is read.
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "follow:join_now", StateManager.getInstance().getCurrentSource(), null)
        ProfileNavigator.navigateHome(ctx)
    }

    override fun onItemMore(ctx: Context, model: M, pos: Int) {
        // On these family pages "more" only posts a TrendPinResult with the tweet's id, pin state
        // and page; no menu is shown.
        when (pageId) {
            "family_main_moment",
            "family_main_cover",
            "family_main_sing",
            "family_main_song_list" -> RxBus.getInstance().post(TrendPinResult(model.tweetId, model.isTop, pageId))
            else -> when {
                // For reposts, a tweet menu is built when the repost is present; otherwise a
                // recording menu is built from the tweet's own recording.
                model.tweetType == "repost" -> {
                    if (model.tweetBean?.repost != null) {
                        val shareParams = model.tweetBean?.let { ShareParamsFactory.create(it) }
                        val shareFragment = PlayDetailMoreFragment.newInstance(false, pageId ?: "", shareParams)
                        // Owner options depend on whether the tweet's author is the current user;
                        // the fourth argument is true only on "tab_moments".
                        shareFragment.buildTweetMenu(3,
                                UserManager.isCurrentUser(model.tweetBean?.userId),
                                model.tweetBean,
                                pageId == "tab_moments",
                                model.tweetBean?.user)
                        // Both menus are shown under the PlayDetailShareDialog class name as the
                        // tag, and only when fragmentManager is not null.
                        fragmentManager?.let {
                            shareFragment.showAllowingStateLoss(it, PlayDetailShareDialog::class.java.simpleName)
                        }
                    } else {
                        val shareParams = model.tweetBean?.let { ShareParamsFactory.create(it) }
                        val shareFragment = PlayDetailMoreFragment.newInstance(false, pageId
                                ?: "", shareParams)
                        shareFragment.buildRecordingMenu(0,
                                UserManager.isCurrentUser(model.tweetBean?.userId),
                                model.tweetBean?.recoding?.recording,
                                pageId == "tab_moments",
                                model.tweetBean?.user)
                        fragmentManager?.let {
                            shareFragment.showAllowingStateLoss(it, PlayDetailShareDialog::class.java.simpleName)
                        }
                    }
                }
                // Plain recording tweets get the recording share sheet, with the position as the
                // log position and no grade or topic.
                model.tweetType == "record" -> model.tweetBean?.let {
                    ShareHelper4.showTweetRecordingShare(fragmentManager, it, pageId
                            ?: "", TweetTrendLogBean(pageId, "$pos", null, it.rInfo, null))
                }
                else -> model.tweetBean?.let { ShareHelper4.showTweetDetail(fragmentManager, it, pageId
                        ?: "", true, TweetTrendLogBean(pageId, "$pos", null, it.rInfo, null), true) }
            }
        }


    }

    /**
     * Subscriber for dislikeTweet; data, errors, network failure and finish are all ignored.
     */
    private class TweetGradeObserver : ApiSubscriber<EmptyResponse>() {
        override fun onData(data: EmptyResponse) {

        }

        override fun showError(code: Int, msg: String?) {
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
        }

    }

    override fun onItemMoreClick(type: Int, position: Int, data: M, itemId: Int) {
        // A valid flag of null passes, so only an explicit false on the tweet or its repost blocks
        // the share sheet.
        if ((data?.tweetBean?.valid != false) && (data?.tweetBean?.repost?.valid != false) && data != null) {
            data?.tweetBean?.let { tweetBean ->
                val recordings = if (tweetBean.repost != null) tweetBean.repost?.recoding else tweetBean.recoding
                if (recordings != null) {
                    val shareParams = ShareHelper2.buildRecordingShareParams(recordings)
                    recordings.user?.let {
                        // Opened only when the recording has a user. Ownership compares the
                        // recording's userId with the current user, the private flag is the
                        // inverse of is_public, and the page comes from StateManager or "" if it
                        // is null.
                        ShareHelper4.showRecordingShare(fragmentManager, it, recordings.userId == UserManager.getCurrentUserId(),
                                !recordings.recording.is_public, StateManager.getInstance().getCurrentPage() ?: "",
                                true, 0, shareParams, recordings.recording, TweetTrendLogBean(pageId, "$itemId", null, tweetBean.rInfo, null))
                    }
                }
            }
        }

    }

    private fun startRouteWithLog(ctx: Context, userId: String?) {
        // Only a context that is a LogSource supplies page and source names for the profile route;
        // otherwise null is passed.
        val probe = if (ctx is LogSource) {
            LogRecordBean(ctx.pageName, ctx.sourceName, 0)
        } else null
        ProfileNavigator.openProfile(ctx, userId, probe)
    }

    private fun playRecordings(record: Recordings?, repeatCount: Int, bean: TweetTrendLogBean) {
        if (record != null) {
            // Every play is auto-play, tagged with this page, and carries the caller's repeat
            // count and trend log bean.
            val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(pageId, pageName)).apply {
                this.isAutoPlay = true
                this.repeatCount = repeatCount
                trendLog = bean
            }
            PlayerFacade.playRecording(record,
                    config, pageName)
        }
    }

    private fun updateHeartAnimation(data: M?, itemView: LikeShareAction) {
        if (data == null) return
        // The repost, when present, decides whether the item counts as a recording.
        val info = if (data.tweetBean?.repost == null) data.tweetBean else data.tweetBean?.repost
        if (info?.tweetType == "record") {
            // Recording tweets share the inner recording, which may be null; all other types share
            // the whole model.
            info.recoding?.recording.let { itemView.share(it, pageId, pageName) }
        } else {
            itemView.share(data, pageId, pageName)
        }

    }

    override fun onUserExposure(params: Map<String, Any?>, targetId: String?) {
        TrendLogger.reportUserName(params.toMutableMap(), targetId, pageId,pageName)
    }

    override fun onExposure(params: Map<String, Any?>) {
        TrendLogger.reportCardDataSource(params.toMutableMap(),pageId,pageName)
    }

    override fun onFollow(userId: String, params: Map<String, Any?>) {
        // An empty id returns before any request or report is made.
        if (userId.isEmpty()) {
            return
        }
        val following = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                showToast(ResourceUtils.getString(R.string.follow_success))

            }

            // The follow result report is sent from onFinish and includes the subscriber's mode
            // along with both user ids.
            override fun onFinish() {
                TrendLogger.reportResultWithDataSource(params.toMutableMap(), userId,
                        UserManager.getCurrentUserId(), mode,pageId,pageName)
            }

            override fun showError(code: Int, msg: String?) {
                // The server's message is shown when it is present; otherwise the generic
                // follow-failure text is used.
                showToast(if (msg.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else msg!!)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }
        UserManager.follow(followTag, userId).subscribe(following)
        // Kept so the subscription is held in compositeDisposable.
        addDisposable(following.disposable)

    }

    override fun onUnfollow(userId: String, params: Map<String, Any?>) {
        val unfollowing = object : ApiSubscriber<EmptyResponse>() {
            override fun onFinish() {
                // Unfollow reports through reportResult, while follow uses
                // reportResultWithDataSource.
                TrendLogger.reportResult(params.toMutableMap(), userId, UserManager.getCurrentUserId(), mode,pageId,pageName)
            }

            override fun showError(code: Int, msg: String?) {
                showToast(if (msg.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else msg!!)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onData(model: EmptyResponse) {
            }
        }
        UserManager.unfollow(followTag, userId).subscribe(unfollowing)
        addDisposable(unfollowing.disposable)
    }

    private fun addDisposable(disposable: Disposable) {
        // Created on the first follow or unfollow.
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * Should be called before item taps, since the PlayRequestEvent posts read pageTag.
     */
    fun setPageTag(pageTag: String) {
        this.pageTag = pageTag
    }
}
