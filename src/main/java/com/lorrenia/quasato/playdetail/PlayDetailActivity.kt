/*
 * Runs the play-detail screen for the player's current recording. It hosts the video and album
 * player views, the gift and comment overlays, a header with rankings and votes, a comment tab and
 * an optional recommend tab, and a bottom action bar. Many user actions wait for a login check and
 * then go to the presenter, and the presenter calls back through the PlayDetailView methods to
 * update the views and tabs. onCreate builds the controllers, tabs, listeners and comment input
 * before it initialises the presenter and reads the intent, so the callbacks that follow find the
 * views and tab fragments in place. The flags pendingRefresh and intentPending pass state from
 * setPlayingRecording, onNewIntent and onMediaChanged to checkAndShowMedia, which decides whether
 * to swap the player media and reload the up-next list. The lifecycle methods start and stop the
 * pendant, live-scroll and reward monitors, and onDestroy releases the album, player and gift
 * controllers and the header, pendant and video views.
 */
package com.lorrenia.quasato.playdetail

import com.lorrenia.quasato.share.ShareHelper2
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.FixAppBarLayoutBounceBehavior
import com.lorrenia.common.utils.AppBarState
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.log.LogTracker
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.live.module.gift.view.GiftBigPlayView
import com.lorrenia.live.module.gift.view.GiftHistoryPlayView
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView
import com.lorrenia.live.recharge.RechargeHelper
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.activity.SplashActivity
import com.lorrenia.quasato.analytics.EventLogger
import com.lorrenia.quasato.bean.RecordingUserStatus
import com.lorrenia.quasato.bean.VoteAlertResponse
import com.lorrenia.quasato.comment.CommentActionListener
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.input.model.CommentEvent
import com.lorrenia.quasato.comment.input.model.RecordingInputEvent
import com.lorrenia.quasato.comment.input.view.InputView
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.common.intent.IntentHelper
import com.lorrenia.quasato.detail.ui.comment.CommentInputDialogFragment
import com.lorrenia.quasato.detail.ui.comment.OnInputListener
import com.lorrenia.quasato.general.album.mv.AlbumPlayController
import com.lorrenia.quasato.general.album.mv.AlbumView
import com.lorrenia.quasato.general.bean.ChatFinishEvent
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.gift.GiftSendPresenter
import com.lorrenia.quasato.general.pendant.PendantListView
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.growth.purse.guide.CommentRewardGuide
import com.lorrenia.quasato.growth.purse.guide.ShareRewardGuide
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.playdetail.adapter.PlayTrendItem
import com.lorrenia.quasato.playdetail.adapter.RecordingItem
import com.lorrenia.quasato.playdetail.adapter.TabInfo
import com.lorrenia.quasato.playdetail.adapter.TabPagerAdapter
import com.lorrenia.quasato.playdetail.adapter.UpNextContentViewBinder
import com.lorrenia.quasato.playdetail.bean.DataInfo
import com.lorrenia.quasato.playdetail.bean.GiftRankBean
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.playdetail.contract.PlayDetailPresenter
import com.lorrenia.quasato.playdetail.contract.PlayDetailView
import com.lorrenia.quasato.playdetail.event.StarUpdateEvent
import com.lorrenia.quasato.playdetail.presenter.PlayDetailPresenterImpl
import com.lorrenia.quasato.playdetail.ui.PlayDetailCommentFragment
import com.lorrenia.quasato.playdetail.ui.PlayDetailRecommendFragment
import com.lorrenia.quasato.playdetail.view.CommentPlayView
import com.lorrenia.quasato.playdetail.view.KtvLiveScrollView
import com.lorrenia.quasato.playdetail.view.PlayDetailHeaderView
import com.lorrenia.quasato.playdetail.view.PlayDetailVoteView
import com.lorrenia.quasato.playdetail.viewbinder.PlayDetailStarRankingBinder
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.model.PlaySource
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.player.playlist.toMediaSrcEntities
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.trend.bean.LivePartyItem
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserSettings
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.PlayControlView
import com.lorrenia.quasato.view.PlayStatusBar
import com.lorrenia.quasato.view.VideoPlayView
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.voicex.user.share.FacebookShareProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Serves as the presenter's PlayDetailView, and as a FacebookShareProvider by handing out its own
 * callbackManager and a share callback.
 */
class PlayDetailActivity :
        BaseMvpActivity<PlayDetailPresenter, PlayDetailView>(),
        PlayDetailView,
        FacebookShareProvider {

    private val mLytTopBar: View by bindView(R.id.play_detail_top_bar)
    private val mFlDetailTabls: View by bindView(R.id.fl_detail_tabs)
    private val playTabTopLine: View by bindView(R.id.play_tab_layout_top_line)
    private val mVideoPlayView: VideoPlayView by bindView(R.id.play_detail_video_play)
    private val mAlbumView: AlbumView by bindView(R.id.play_detail_album)
    private val mPlayControlView: PlayControlView by bindView(R.id.play_detail_control)
    private val mImgClose: ImageView by bindView(R.id.play_detail_close_iv)
    private val mPlayWaveView: PlayStatusBar by bindView(R.id.play_status_bar)
    private val mImgMore: ImageView by bindView(R.id.play_detail_more_iv)
    private val mTxtTitle: TextView by bindView(R.id.play_detail_title_tv)
    private val mTopBarBottomLine: View by bindView(R.id.play_detail_top_bar_divider_line)
    private val giftHistoryPlayView: GiftHistoryPlayView by bindView(R.id.live_gift_history_play_view)
    private val giftBigPlayView: GiftBigPlayView by bindView(R.id.live_gift_big_play_view)
    private val giftRealtimePlayView: GiftRealtimePlayView by bindView(R.id.live_gift_realtime_play_view)
    private val commentPlayView: CommentPlayView by bindView(R.id.live_comment_play_view)
    private val mImgShutterView: ImageView by bindView(R.id.video_shutter)
    private val mPendantView: PendantListView by bindView(R.id.play_detail_pendant_view)
    private val mAppBarLayout: AppBarLayout by bindView(R.id.app_bar_layout)
    private val mPlayDetailHeaderView: PlayDetailHeaderView by bindView(R.id.play_detail_header)
    private val klsvLiveView: KtvLiveScrollView by bindView(R.id.klsv_live_view)
    private val btSing: ImageView by bindView(R.id.bt_sing)
    private val lytRepost: FrameLayout by bindView(R.id.lyt_repost)
    private val lytComment: FrameLayout by bindView(R.id.lyt_comment)
    private val ivComment: ImageView by bindView(R.id.iv_comment)
    private val tvComment: TextView by bindView(R.id.tv_comment)
    private val lytLike: FrameLayout by bindView(R.id.lyt_like)
    private val ivLike: HeartView by bindView(R.id.iv_action_like)
    private val lytGift: FrameLayout by bindView(R.id.lyt_gift)
    private val playDetailActionLav: LottieAnimationView by bindView(R.id.play_detail_action_lav)
    private val playDetailActionShare: LottieAnimationView by bindView(R.id.play_detail_action_share)
    private val mTabLayout: SlidingTabLayout by bindView(R.id.play_tab_layout)
    private val mViewPager: ViewPager by bindView(R.id.play_view_pager)

    /**
     * Registered as an offset listener on the app bar in setUpListener; isAppBarIdle and
     * scrollToComment read its state.
     */
    private val appBarState: AppBarState = AppBarState()

    /**
     * Index 0 is always the comment tab built in setupCommentTab, and index 1 exists only after
     * ensureRecommendTab has added the recommend tab. Many callbacks below use get(0) or get(1) on
     * this list, so the order of tabs must not change.
     */
    var tabItems: ArrayList<TabInfo>? = null
        private set
    private var tabAdapter: TabPagerAdapter? = null
    /**
     * Created once for the activity; onActivityResult forwards every result to it, and
     * getCallbackManager returns it to the share code.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    private var commentInput: CommentInputDialogFragment? = null
    /**
     * Both flags only ever become true, so each Lottie animation starts at most once for the life
     * of this activity instance.
     */
    private var giftAnimationStarted = false
    private var shareAnimationStarted = false

    /**
     * Set at the end of onCreate; onBackPressed compares the elapsed time against 20000 ms to
     * choose how to finish.
     */
    private var startTimeMillis: Long = 0L

    private var playerController: ChatRequestHolder? = null
    private var albumController: AlbumPlayController? = null
    private var giftController: GiftViewController? = null

    /**
     * Set by showVoteAlert. Once it is true, neither the gift panel's dismiss callback nor the
     * animation-idle callback calls refreshDetail again.
     */
    private var voteAlertShown = false

    /**
     * Becomes true when the gift panel is dismissed. onAnimationIdle reads it so that a refresh
     * skipped during a running gift animation happens once the animation ends.
     */
    private var commentOpen = false

    /**
     * False while a gift animation plays and true again when it is idle. The gift dismiss callback
     * refreshes only while it is true.
     */
    private var swipeEnabled = true

    /**
     * Holds the 20-second reward timer started in onStart. onStop disposes it, so the check runs
     * only if the page stays started for the full delay.
     */
    private var autoPlayDisposable: Disposable? = null

    /**
     * Set by setPlayingRecording and onMediaChanged and cleared by checkAndShowMedia. While it is
     * true, the next checkAndShowMedia passes needChangeUrl = true and the media is set on the
     * player controller again.
     */
    private var pendingRefresh = true

    /**
     * Set on every onNewIntent and cleared by checkAndShowMedia, which passes it to setPlayerTrack
     * as shouldPlay; only then is the up-next list loaded.
     */
    private var intentPending = true

    private var keyboardVisible = false

    /**
     * Both values are recorded in setPlayerTrack just before the up-next presenter loads for this
     * recording.
     */
    private var recordingPosition: Int = 0
    private var currentRecordingId: String? = null

    /**
     * Cached between clicks. dismissCommentDialog sets it to null, so the next showCommentMenu
     * builds a new dialog.
     */
    private var commentDialog: AlertDialog? = null

    override fun createPresenter(): PlayDetailPresenter {
        return PlayDetailPresenterImpl()
    }

    /**
     * Setup order matters: views, controllers, tabs and comment input exist before the presenter
     * is initialised and the intent is read, because those steps call back into showComments,
     * checkAndShowMedia and the other view methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_play_detail)
        StatusBarUtils.setLightStatusBar(this.window, true)

        initControllers()
        setupCommentTab()
        setUpListener()
        setupCommentInput()
        // The comment input has already been bound to the presenter in setupCommentInput before
        // these presenter initialisers run.
        presenter?.run { initMultiTypeAdapter(); initCommentPresenter(); initUpNextPresenter() }
        // Routes the launch intent through onNewIntent, so a first launch and a later re-launch
        // take the same path.
        loadIntentData()
        presenter?.registerEvents()
        // Hands the presenter the play list's current media, so the screen starts from whatever
        // the shared PlayDataManager holds, not only from the intent.
        presenter?.setPlayerTrack(PlayDataManager.getCurrentMedia())
        this.startTimeMillis = System.currentTimeMillis()
    }

    /**
     * Builds a new tabItems list with only the comment fragment at index 0. The fragment's
     * callbacks go to the presenter's comment manager, and replies and likes run only when
     * requireLogin emits true.
     */
    private fun setupCommentTab() {
        tabItems = ArrayList()
        val commentFragment: PlayDetailCommentFragment = PlayDetailCommentFragment.newInstance()
        commentFragment.setListener(object : CommentActionListener {
            override fun onItemClick(bean: CommentItemBean?) {
                presenter.getCommentManager()?.onCommentClick(bean)
            }

            override fun onReplyClick(bean: CommentItemBean?) {
                LoginStatusHelper(this@PlayDetailActivity)
                    .requireLogin(false, UserLoginConfig.commentTip)
                    .subscribe {
                        if (it) {
                            presenter.getCommentManager()?.onReplyClick(bean)
                        }
                    }
            }

            override fun onAvatarClick(bean: CommentItemBean?) {
                if (ActivityHelper.isActivityAlive(this@PlayDetailActivity)) {
                    // Both names come from this activity's LogParamsInterface methods and fill the
                    // log bean passed to the profile screen. No navigation happens when the bean
                    // is null or its userId is empty.
                    val source: String = (this@PlayDetailActivity as LogParamsInterface).getCurrentPageName()
                    val sourceType: String? = (this@PlayDetailActivity as LogParamsInterface).getSourceName()
                    val logRecordBean = LogRecordBean(source, sourceType, 0)
                    if (bean != null && !TextUtils.isEmpty(bean.userId)) {
                        ProfileNavigator.openUserProfile(this@PlayDetailActivity, bean.userId, logRecordBean)
                    }
                }
            }

            override fun onNameClick(bean: CommentItemBean?) {
                // A click on a name takes the same path as a click on the avatar, including the
                // liveness and userId checks.
                onAvatarClick(bean)
            }

            override fun onLikeClick(bean: CommentItemBean?, position: Int) {
                LoginStatusHelper(this@PlayDetailActivity)
                    .requireLogin(false, UserLoginConfig.likeTip)
                    .subscribe {
                        if (it) {
                            presenter.getCommentManager()?.onLikeClick(bean, position)
                        }
                    }
            }
        })
        // Scrolling to the end of the comment list asks the comment manager to load the next page.
        commentFragment.setLoadMoreListener(object : TypeRecyclerView.LoadingListener {
            override fun onLoadMore() {
                presenter.getCommentManager()?.refreshOrLoadMore()
            }

            override fun onRefresh() {}
        })
        tabItems?.add(TabInfo(ResourceUtils.getString(R.string.play_detail_comment), commentFragment))
        // setupRecommendTab later adds a second entry to tabItems and then notifies this adapter
        // and the tab layout, so both tabs are served from the same list.
        tabAdapter = TabPagerAdapter(
            this.supportFragmentManager,
            0,
            this.tabItems!!
        )
        mViewPager.adapter = tabAdapter
        // With at most two tabs, a limit of 2 keeps both fragments created, so the get(0)/get(1)
        // fragment lookups in the callbacks find live fragments.
        mViewPager.offscreenPageLimit = 2
        mTabLayout?.setViewPager(mViewPager)
        mTabLayout?.notifyDataSetChanged()
    }

    /**
     * Adds the recommend fragment as tab index 1. ensureRecommendTab calls it only while the list
     * holds a single tab, so it is not added twice.
     */
    private fun setupRecommendTab() {
        val recommendFragment = PlayDetailRecommendFragment.newInstance()
        recommendFragment.setOnItemClick(object : UpNextContentViewBinder.OnUpNextListener {
            override fun onItemClick(position: Int, item: RecordingItem?) {
                // A recording found in the current play list is played at its index there. A
                // recording outside the list (index -1) makes the whole play list be replaced with
                // the up-next recordings.
                val index: Int = PlayDataManager.indexOfRecording(item)
                val playSource = PlaySource("playdetail_recommend", position)
                if (index >= 0) {
                    val mediaItem: MediaItem? = PlayDataManager.getMediaAt(index)
                    // only switch when the chosen recording is not the one playing
                    if (!PlayerFacade.isCurrentRecording(mediaItem?.recordings)) {
                        PlayerController.get().playAt(index)
                        // Clears the vote card at once, and after a delay clears the comment
                        // overlay, the comment tab and the recommend tab, so nothing from the
                        // previous recording stays visible.
                        resetForNewRecording()
                        PlayDataManager.logPlay(playSource, null, "playdetail_recommend", PlayDataManager.getMediaList())
                    }
                } else {
                    presenter.getUpNextPresenter()?.let {
                        if (it.relatedData != null) {
                            // replace the play list with the up-next recordings
                            val logRecordBean = LogRecordBean.obtain("", "playdetail:upnext")
                            // The clicked position is used as the index into the new list built
                            // from recording_list, and the play log is written against that new
                            // list.
                            val mediaItems: List<MediaItem> = it.relatedData.recording_list.toMediaSrcEntities(logRecordBean)
                            PlayDataManager.clear()
                            PlayDataManager.addMedias(mediaItems)
                            PlayerController.get().playAt(position)
                            resetForNewRecording()
                            PlayDataManager.logPlay(playSource, null, "playdetail_recommend", mediaItems)
                        }
                    }
                }
            }

            // After a successful login, the clicked up-next item goes to CollabJoiner through
            // playUpNextRecording.
            override fun onSingClick(position: Int, item: RecordingItem?) {
                LoginStatusHelper(this@PlayDetailActivity).requireLogin(false).subscribe {
                    if (it) {
                        playUpNextRecording(item)
                    }
                }
            }
        })
        tabItems?.add(TabInfo(ResourceUtils.getString(R.string.recommend), recommendFragment))
        tabAdapter?.notifyDataSetChanged()
        mTabLayout?.notifyDataSetChanged()
    }

    /**
     * The album controller is created first because ChatRequestHolder takes it as a constructor
     * argument, together with the video, control, shutter and top-bar views.
     */
    private fun initControllers() {
        setupLottieAssets()

        albumController = AlbumPlayController(this, mAlbumView)

        playerController = ChatRequestHolder(this, mVideoPlayView, mPlayControlView, albumController, mImgShutterView, mLytTopBar)
        playerController?.setListener(object : PlayControlView.OnControlListener {
            // Shows or hides the scrolling comment overlay and logs open_comment or close_comment
            // with the current recording id.
            override fun onCommentSwitch(open: Boolean) {
                val extraMap: MutableMap<String, Any?> = HashMap()
                extraMap["recording_id"] = presenter.getCurrentMedia()?.recordingId
                val name: String
                if (open) {
                    commentPlayView.show()
                    name = "open_comment"
                } else {
                    commentPlayView.hide()
                    name = "close_comment"
                }
                LogRecorder.get().click("playdetail", name, StateManager.getInstance().getSource(), extraMap)
            }

            override fun onShareWhatsApp() {
                shareTo(ShareType.TYPE_WHATSAPP)
            }

            override fun onShareFacebook() {
                shareTo(ShareType.TYPE_FACEBOOK)
            }

            override fun onCopyLink() {
                shareTo(ShareType.TYPE_COPY_LINK)
            }

            override fun onShareMore() {
                LoginStatusHelper(this@PlayDetailActivity).requireLogin(false).subscribe {
                    if (it) {
                        val extraMap: MutableMap<String, Any?> = HashMap()
                        extraMap["recording_id"] = presenter.getCurrentMedia()?.recordingId
                        extraMap["share_button"] = "more"
                        LogRecorder.get().click(
                            "playdetail",
                            "share",
                            StateManager.getInstance().getSource(),
                            extraMap)
                        shareRecording()
                    }
                }
            }

            override fun onShareAnimation() {
                playShareAnimation()
            }

            // Shared by the WhatsApp, Facebook and copy-link buttons. After login it logs the
            // share with shareType.tag, asks ShareHelper2 for the share info and parameters, and
            // hands them to ShareHelper4 with the share type id. With no current media nothing is
            // logged or shared.
            fun shareTo(shareType: ShareType) {
                LoginStatusHelper(this@PlayDetailActivity).requireLogin(false).subscribe {
                    if (it) {
                        presenter?.getCurrentMedia()?.let { mediaItem ->
                            val extraMap: MutableMap<String, Any?> = HashMap()
                            extraMap["recording_id"] = presenter.getCurrentMedia()?.recordingId
                            extraMap["share_button"] = shareType.tag
                            LogRecorder.get().click(
                                "playdetail",
                                "share",
                                StateManager.getInstance().getSource(),
                                extraMap)

                            ShareHelper2.loadShareInfo(mediaItem.recordingId)
                            val shareParams = ShareHelper2.buildPlayerShareParams(mediaItem)
                            ShareHelper4.shareRecording(this@PlayDetailActivity, mediaItem.recordingId, shareType.typeId, shareParams)
                        }
                    }
                }
            }
        })

        // The callbacks tie gift events to the rest of the page: dismissal may refresh the vote
        // alert, errors are reported through the presenter, and a chosen star updates the header
        // and is broadcast.
        giftController = GiftViewController(
                this,
                giftHistoryPlayView,
                giftRealtimePlayView,
                giftBigPlayView,
                object : GiftViewController.ViewCallback {
                    // Records the dismissal in commentOpen and refreshes the gift balance before
                    // deciding on a refresh. The final LogTracker.flush runs on every dismissal.
                    override fun onDismiss() {
                        commentOpen = true
                        if (giftController != null) {
                            giftController?.refreshBalance()
                        }
                        // Refreshes only when no gift animation is playing and no vote alert has
                        // been shown yet; otherwise onAnimationIdle can run the refresh later.
                        if (swipeEnabled && !voteAlertShown) {
                            refreshDetail()
                        }
                        LogTracker.flush()
                    }

                    override fun onError(code: Int, type: Int, msg: String) {
                        presenter.reportGiftError(type, code, msg)
                    }

                    override fun onStarSelected(starBean: Recordings.StarBean) {
                        presenter?.showStar(starBean)
                        // Other screens learn of the new star through a StarUpdateEvent on RxBus
                        // carrying the current recording id.
                        RxBus.getDefault().post(StarUpdateEvent(presenter.getCurrentMedia()?.recordingId, starBean))
                    }
                }
        )
        giftController?.setLogParams(getCurrentPageName(), getSourceName())
        // Trace: the panel is dismissed while an animation plays, so swipeEnabled is false and
        // onDismiss skips the refresh. When the animation ends, onAnimationIdle sets swipeEnabled
        // to true, sees commentOpen set, and calls refreshDetail, provided no vote alert has been
        // shown.
        giftController?.setAnimationListener(object : GiftViewController.AnimationListener {
            override fun onAnimationIdle() {
                swipeEnabled = true
                if (commentOpen && !voteAlertShown) {
                    refreshDetail()
                }
            }

            override fun onAnimationPlaying() {
                swipeEnabled = false
            }
        })
        giftController?.setRechargeListener(object : GiftSendPresenter.RechargeDialogListener {
            override fun onRechargeConfig(config: RechargeDialogConfig?) {
                RechargeHelper.showDialog(this@PlayDetailActivity, config, 16)
            }
        })
        // The close arrow goes through handleBackClick, which behaves differently depending on
        // whether the top bar is visible.
        mImgClose.setOnClickListener {
            handleBackClick()
        }
        mImgMore.setOnClickListener {
            LoginStatusHelper(this@PlayDetailActivity).requireLogin(false).subscribe {
                if (it) {
                    shareRecording(true)
                }
            }
        }
        // The gift button is made visible unconditionally when the controllers are set up.
        lytGift.visibility = View.VISIBLE
        btSing.setOnClickListener {
            openRecordingScreen()
        }
        // Opens the comment input only after login and only if the current media allows comments;
        // otherwise the tap does nothing.
        lytComment.setOnClickListener {
            LoginStatusHelper(this@PlayDetailActivity)
                .requireLogin(false, UserLoginConfig.commentTip)
                .subscribe {
                    if (it) {
                        if (presenter.getCurrentMedia()?.isCommentEnabled() ?: false) {
                            openCommentInput()
                        }
                    }
                }
        }
        lytGift.setOnClickListener {
            openGiftPanel()
        }
        // After login, loadVoteStatus makes the like button unclickable until showVoteStatus
        // re-enables it, which blocks double taps while a like request runs.
        lytLike.setOnClickListener {
            LoginStatusHelper(this@PlayDetailActivity)
                .requireLogin(false, UserLoginConfig.likeTip)
                .subscribe {
                    if (it) {
                        loadVoteStatus()
                    }
                }
        }
        lytRepost.setOnClickListener {
            LoginStatusHelper(this@PlayDetailActivity).requireLogin(false).subscribe {
                if (it) {
                    shareRecording()
                }
            }
        }
        // Starts in the enabled look; setPlayerTrack later applies the media's own isCommentOpen
        // value.
        setCommentDisabled(false)
        mPlayWaveView.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light))
        // Tapping the playing-status wave opens the play manager screen.
        mPlayWaveView.setOnClickListener {
            PlayManagerActivity.launch(this@PlayDetailActivity)
        }
        mPlayDetailHeaderView.setPlayDetailStarRankingItemCallback(object : PlayDetailStarRankingBinder.ItemCallback {
            override fun onGiftClick() {
                val extraMap: MutableMap<String, Any?> = LinkedHashMap()
                presenter?.getCurrentMedia()?.recordingId?.let {
                    extraMap["recording_id"] = it
                }
                LogRecorder.get().click("playdetail", "gift_ranking_gift", StateManager.getInstance().getSource(), extraMap)
                openGiftPanel()
            }

            override fun onRankItemClick(list: List<GiftRankBean>?, index: Int) {
                // A real ranked user with a user model opens that user's profile. A default slot
                // or an entry without a user is logged as gift_ranking_gift and opens the gift
                // panel instead.
                val rankBean: GiftRankBean? = list?.get(index)
                val extraMap: MutableMap<String, Any?> = LinkedHashMap()
                presenter?.getCurrentMedia()?.recordingId?.let {
                    extraMap["recording_id"] = it
                }
                extraMap["index"] = index
                if (rankBean != null && !rankBean.isDefault && rankBean.userModel != null) {
                    LogRecorder.get().click("playdetail", "gift_ranking_user", StateManager.getInstance().getSource(), extraMap)
                    ProfileNavigator.openProfile(this@PlayDetailActivity, rankBean.userModel?.userID)
                } else {
                    LogRecorder.get().click("playdetail", "gift_ranking_gift", StateManager.getInstance().getSource(), extraMap)
                    openGiftPanel()
                }
            }

            override fun onStarClick() {
                val mediaItem: MediaItem? = PlayDataManager.getCurrentMedia()
                var star: Recordings.StarBean? = null
                // The star ranking opens only when the current media's starlight is above 0. It
                // receives the first star of the presenter's list, or null when that list is null
                // or empty, and an empty userId when the media has none.
                if ((mediaItem?.recordings?.star?.starlight ?: 0L) > 0L) {
                    val userId: String = mediaItem?.userId ?: ""
                    val recordingId: String? = presenter.getCurrentMedia()?.recordingId
                    if (presenter.getStarList() != null) {
                        if ((presenter.getStarList()?.size ?: 0) > 0) {
                            star = presenter.getStarList()?.get(0)
                        }
                    }
                    ProfileNavigator.openStarRank(this@PlayDetailActivity, userId, recordingId, null, star, 2)
                }
            }

            override fun onMoreClick() {}
        })
        // A vote card click opens the card's action URL. A vote click needs a login and a
        // promotionId before presenter.voteRecording is called.
        mPlayDetailHeaderView?.setOnRecordingVoteListener(object : PlayDetailVoteView.OnRecordingVoteListener {
            override fun onVoteCardClick(model: RecordingVoteBean) {
                model.voteCardInfo?.actionUrl?.let {
                    UrlRouter.openUrlForResult(this@PlayDetailActivity, it)
                }
            }

            override fun onVoteClick(model: RecordingVoteBean) {
                LoginStatusHelper(this@PlayDetailActivity)
                    .requireLogin(false, UserLoginConfig.defaultTip)
                    .subscribe {
                        if (it) {
                            model.promotionId?.let { promotionId ->
                                presenter.voteRecording(promotionId)
                            }
                        }
                    }
            }
        })
    }

    /**
     * Points both Lottie views at their asset folders and animation files once, so
     * playGiftAnimation and playShareAnimation only need to start them.
     */
    private fun setupLottieAssets() {
        playDetailActionLav.setImageAssetsFolder("lottie/playdetail/gift/images")
        playDetailActionLav.setAnimation("lottie/playdetail/gift/playdetail_gift.json")

        playDetailActionShare.setImageAssetsFolder("lottie/playdetail/share/images")
        playDetailActionShare.setAnimation("lottie/playdetail/share/playdetail_share.json")
    }

    private fun playGiftAnimation() {
        if (giftAnimationStarted) return
        giftAnimationStarted = true

        playDetailActionLav.playAnimation()
    }

    /**
     * Cancels the gift animation and drops its listeners; onDestroy calls it so no animator
     * callback outlives the page.
     */
    private fun stopGiftAnimation() {
        playDetailActionLav.cancelAnimation()
        playDetailActionLav.removeAllAnimatorListeners()
    }

    private fun playShareAnimation() {
        if (shareAnimationStarted) return
        shareAnimationStarted = true

        playDetailActionShare.playAnimation()
    }

    private fun stopShareAnimation() {
        playDetailActionShare.cancelAnimation()
        playDetailActionShare.removeAllAnimatorListeners()
    }

    /**
     * Forwards both lists to the comment fragment, and feeds the overlay one merged list with hot
     * comments before recent ones. For example, 2 hot and 3 recent comments give the overlay 5
     * items, the 2 hot first, while null lists count as empty.
     */
    override fun showComments(hotComments: List<CommentItemBean>?, recentComments: List<CommentItemBean>?) {
        tabItems?.get(0)?.fragment?.let {
            (it as PlayDetailCommentFragment).showComments(hotComments, recentComments)
            val result: MutableList<CommentItemBean> = ArrayList()
            if (hotComments != null) {
                result.addAll(hotComments)
            }
            if (recentComments != null) {
                result.addAll(recentComments)
            }
            commentPlayView.setCommontData(result)

            // without comments the recommend tab is shown instead, except for collab invites
            if (result.isEmpty()) {
                // The switch to the recommend tab needs the current media to carry a recording
                // object; without one the comment tab stays selected.
                if (presenter.getCurrentMedia()?.recordings?.recording != null) {
                    if (!presenter.getCurrentMedia()?.recordings?.recording?.isCollabInvite()!!) {
                        ensureRecommendTab()
                        mTabLayout?.setCurrentTab(1, true)
                    }
                }
            }
        }
    }

    /**
     * The single-tab check means the repeated calls from showComments and showUpNext add the
     * recommend tab only once. When tabItems is null or holds another count, nothing happens.
     */
    @Synchronized
    private fun ensureRecommendTab() {
        if (tabItems != null && tabItems!!.size == 1) {
            setupRecommendTab()
        }
    }

    /**
     * A new hot comment appears both in the scrolling overlay and at the top of the comment tab.
     */
    override fun showHotComment(bean: CommentItemBean) {
        tabItems?.get(0)?.fragment?.let {
            val commentFragment = it as PlayDetailCommentFragment
            commentPlayView.addComment(bean)
            commentFragment.showHotComment(bean)
        }
    }

    override fun showHotParentComment(hotComment: CommentItemBean?, parentComment: CommentItemBean?) {
        tabItems?.get(0)?.fragment?.let {
            (it as PlayDetailCommentFragment).showHotParentComment(hotComment, parentComment)
        }
    }

    override fun removeHotComment(bean: CommentItemBean) {
        tabItems?.get(0)?.fragment?.let {
            (it as PlayDetailCommentFragment).removeHotComment(bean)
        }
    }

    override fun appendComments(commentItems: List<CommentItemBean>) {
        tabItems?.get(0)?.fragment?.let {
            (it as PlayDetailCommentFragment).appendComments(commentItems)
        }
    }

    /**
     * Makes sure tab index 1 exists before get(1), so up-next data arriving before any empty
     * comment list still gets its tab.
     */
    override fun showUpNext(upNextBeen: List<RecordingItem>) {
        ensureRecommendTab()
        tabItems?.get(1)?.fragment?.let {
            (it as PlayDetailRecommendFragment).setData(upNextBeen)
        }
    }

    /**
     * Keeps the like button unclickable until the presenter answers through showVoteStatus. The
     * source name falls back to the page name when it is null.
     */
    private fun loadVoteStatus() {
        lytLike.isClickable = false
        presenter.toggleLike(getCurrentPageName(), getSourceName() ?: getCurrentPageName())
    }

    /**
     * The heart state comes from the presenter's current media (liked or not), and voteAble is
     * passed straight on to the heart view.
     */
    override fun showVoteStatus(voteAble: Boolean) {
        if (presenter.getCurrentMedia()?.isLiked() ?: false) {
            ivLike.setState(HeartView.HeartViewState.LIKE, voteAble)
        } else {
            ivLike.setState(HeartView.HeartViewState.UNLIKE, voteAble)
        }
        lytLike.isClickable = true
    }

    /**
     * Does nothing without current media. Otherwise it prepares the recorder page with this page's
     * log names and hands the up-next item to CollabJoiner.
     */
    private fun playUpNextRecording(item: RecordingItem?) {
        if (presenter.getCurrentMedia() != null) {
            RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName() ?: "", -1)
            CollabJoiner.join(this, item, 0, this)
        }
    }

    /**
     * Adds two offset listeners: appBarState tracks the app bar's state, and the anonymous
     * listener drives the top bar's look and hides the keyboard while scrolling.
     */
    private fun setUpListener() {
        mAppBarLayout.addOnOffsetChangedListener(appBarState)
        mAppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var lastOffset = 0
            private var currentOffset = 0

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                currentOffset = verticalOffset
                // Returns early on repeated offsets, so equal consecutive values do no layout
                // work.
                if (currentOffset == lastOffset) return
                // A scroll of more than 10 px while the keyboard is visible hides it and posts an
                // InputEvent(0) for the input view.
                if (keyboardVisible && Math.abs(currentOffset - lastOffset) > 10) {
                    KeyboardUtils.hideKeyboard(this@PlayDetailActivity)
                    RxBus.getDefault().post(InputView.InputEvent(0))
                }
                val locations = IntArray(2)
                mFlDetailTabls.getLocationInWindow(locations)
                // Once the tab strip's top in window coordinates is above TOP_BAR_SHOW_THRESHOLD,
                // the top bar is forced fully opaque whatever the offset.
                if (locations[1] < TOP_BAR_SHOW_THRESHOLD) {
                    applyTopBarAlpha(1.0f)
                    lastOffset = currentOffset
                    return
                }
                // Alpha grows with the collapse distance. An offset of one twentieth of
                // TOP_BAR_SCROLL_DISTANCE gives 0.05, the first value that applies the light
                // style. Any smaller value resets to the transparent style, and values above 1 are
                // clamped in applyTopBarAlpha.
                val alpha: Float = Math.abs(verticalOffset * 1.0f / TOP_BAR_SCROLL_DISTANCE)
                if (alpha < 0.05) {
                    resetTopBarStyle()
                } else if (alpha >= 0.05) {
                    applyTopBarAlpha(alpha)
                }
                lastOffset = currentOffset
            }
        })
        // Applies the transparent style before the first offset arrives.
        resetTopBarStyle()
    }

    /**
     * Switches the top bar to a white background with dark text and icons. Above alpha 0.5 the
     * control view is also told the bar is shown, and the bar's alpha is clamped to at most 1.
     */
    private fun applyTopBarAlpha(alpha: Float) {
        if (alpha > 0.5f) {
            mPlayControlView.onTopBarShown(mLytTopBar)
        }
        mTopBarBottomLine.visibility = View.GONE
        playTabTopLine.visibility = View.GONE
        mLytTopBar.setBackgroundResource(R.color.st_light_white)
        mLytTopBar.alpha = if (alpha > 1.0f) 1.0f else alpha
        mTxtTitle.setTextColor(resources.getColor(R.color.black))
        mPlayWaveView.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_dark))
        mImgClose.setImageResource(R.drawable.navigation_back_black)
        mImgMore.setImageResource(R.drawable.icon_more_black_detail_selector)
    }

    /**
     * Restores the transparent style with white text and icons, and tells the control view that
     * the top bar is hidden.
     */
    private fun resetTopBarStyle() {
        mPlayControlView.onTopBarHidden(mLytTopBar)
        mLytTopBar.alpha = 0.0f
        mTopBarBottomLine.visibility = View.GONE
        playTabTopLine.visibility = View.VISIBLE
        mLytTopBar.setBackgroundResource(R.drawable.play_detail_top_bar_bg)
        mTxtTitle.setTextColor(ResourceUtils.getColor(R.color.white))
        mPlayWaveView.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light))
        mImgClose.setImageResource(R.drawable.ic_arrow_back_white_left)
        mImgMore.setImageResource(R.drawable.icon_more_white_selector)
    }

    /**
     * The input fragment takes the current media's stage name at creation time, which is null when
     * the presenter has no media yet. Text typed into it is sent through the presenter's comment
     * input.
     */
    private fun setupCommentInput() {
        commentInput = CommentInputDialogFragment.newInstance(presenter.getCurrentMedia()?.recordings?.user?.stageName, supportFragmentManager)
        commentInput?.setOnInputListener(object : OnInputListener {
            override fun onInput(text: String) {
                presenter.getCommentInput()?.sendComment(text)
            }
        })
        commentInput?.let {
            presenter.bindCommentInput(it)
        }
    }

    /**
     * A refresh here only asks the presenter to check for a vote alert, and the presenter answers
     * through showVoteAlert.
     */
    private fun refreshDetail() {
        presenter.checkVoteAlert()
    }

    /**
     * Fills a custom dialog from the response. The button dismisses the dialog before opening the
     * action URL, the close image only dismisses it, and touches outside do not cancel it.
     * voteAlertShown becomes true even when the activity is no longer alive and the dialog is not
     * shown.
     */
    override fun showVoteAlert(model: VoteAlertResponse) {
        val dialogContentView: View =
            this.layoutInflater.inflate(R.layout.vote_lottery_dialog, null)
        val dialog: AlertDialog? = DialogUtils.createDialog(this, dialogContentView, true)
        (dialogContentView.findViewById<View>(R.id.vote_lottery_dialog_title) as TextView).text =
            model.getContent_title()
        (dialogContentView.findViewById<View>(R.id.vote_lottery_dialog_content) as TextView).text =
            model.getContent_description()
        ImageLoader2.with(this)
            .load(model.url_img)
            .placeholder(R.drawable.vote_lottery_dialog_img)
            .centerCrop()
            .dontAnimate()
            .into(dialogContentView.findViewById<View>(R.id.vote_lottery_dialog_img) as ImageView)
        val buttonView: Button =
            dialogContentView.findViewById<View>(R.id.vote_lottery_dialog_btn) as Button
        buttonView.text = model.getButton_name()
        buttonView.setOnClickListener {
            dialog?.dismiss()
            UrlRouter.openUrlForResult(this@PlayDetailActivity, model.action_url)
        }
        dialogContentView.findViewById<View>(R.id.vote_lottery_dialog_img_close)
            .setOnClickListener { dialog?.dismiss() }

        dialog?.setCanceledOnTouchOutside(false)
        if (ActivityHelper.isActivityAlive(this) && dialog != null) {
            dialog.show()
        }
        voteAlertShown = true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Attaches swipe-back handling after the content view and the first setup have finished.
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false)
    }

    /**
     * Every call marks intentPending, so the next checkAndShowMedia reloads the up-next list.
     * Route intents replace the activity's intent and go to three presenter handlers. The
     * gift-rank and comment-rank actions open the gift panel or the comment input after 100 ms on
     * the presenter's handler, and comment-rank also stores pending action 2.
     */
    public override fun onNewIntent(intent: Intent?) {
        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left)
        intentPending = true
        if (intent != null && com.quavarex.router.IntentChecker.isRouteIntent(intent)) {
            setIntent(intent)
            presenter.handleRecordingIdOnShown(intent)
            presenter.handleIntent(intent)
            presenter.handleShowGuide(intent)
        } else if (intent != null && TextUtils.equals("action_gift_rank", intent.action)) {
            presenter.getHandler()?.postDelayed({
                openGiftPanel()
            }, 100L)
        } else if (intent != null && TextUtils.equals("action_comment_rank", intent.action)) {
            PlayDataManager.setPendingAction(2)
            presenter.getHandler()?.postDelayed({
                openCommentInput()
            }, 100L)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the Facebook callback manager; request code 233 is also passed to
        // the comment input fragment.
        getCallbackManager().onActivityResult(requestCode, resultCode, data)
        if (requestCode == 233) {
            commentInput?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Shows the error toast and closes the page; showOnErrorDialog ends here when skipping is not
     * possible.
     */
    override fun showPlayError() {
        CommonUtils.showToast(this, R.string.play_online_error)
        finish()
    }

    /**
     * Pauses playback and shows a dialog that cannot be cancelled, so OK is the only way out. With
     * needSkip true and a successful playPrevious the page stays on the earlier recording; in
     * every other case playback stops with ERROR and the page finishes.
     */
    override fun showOnErrorDialog(needSkip: Boolean) {
        PlayerController.get().pause()
        val dialog: AlertDialog? = DialogUtils.createAlert(this, "",
                getString(R.string.recording_unavailable_toast),
                getString(R.string.OK),
                DialogInterface.OnClickListener { _, _ ->
                    if (!needSkip || !PlayerController.get().playPrevious(PlayerController.PlaybackStopReason.SWITCH)) {
                        PlayerController.get().stopPlayback(PlayerController.PlaybackStopReason.ERROR)
                        this.showPlayError()
                    }
                })
        dialog?.setCancelable(false)
        if (ActivityHelper.isActivityAlive(this) && dialog != null) {
            dialog.show()
        }
    }

    /**
     * The optional message is shown as a toast and the page finishes, both only while the activity
     * is alive.
     */
    override fun showErrorAndFinish(msg: String?) {
        PlayerController.get().pause()
        if (ActivityHelper.isActivityAlive(this)) {
            if (msg != null) {
                showToast(msg)
            }
            finish()
        }
    }

    /**
     * The trend log comes from the key_tweet_log_params extra, or else from
     * PlayDataManager.takeTrendLog. When the intent has no extras, neither source is read and the
     * presenter receives null.
     */
    private fun loadIntentData() {
        var tweetParam: TweetTrendLogBean? = null
        if (this.intent != null) {
            if (this.intent.extras != null) {
                val parcelable: Parcelable? = this.intent.extras?.getParcelable<Parcelable>("key_tweet_log_params")
                tweetParam = parcelable as? TweetTrendLogBean
                if (tweetParam == null) {
                    tweetParam = PlayDataManager.takeTrendLog()
                }
            }
        }
        logPlayDetailOpen()
        presenter.setTrendLog(tweetParam)
        // Replaying the launch intent here also runs the slide transition and the delayed-action
        // handling in onNewIntent.
        this.onNewIntent(this.intent)
        // Setting the media through setPlayingRecording also sets pendingRefresh, so the first
        // checkAndShowMedia swaps the URL.
        setPlayingRecording(PlayDataManager.getCurrentMedia())
    }

    /**
     * Logs the page visit only when the intent carries a non-empty recordingId extra; launches
     * through launch() without one are not logged here.
     */
    private fun logPlayDetailOpen() {
        val recordingId: String? = this.intent.getStringExtra("recordingId")
        if (!TextUtils.isEmpty(recordingId)) {
            val map: MutableMap<String, Any?> = ArrayMap()
            map["recording_id"] = recordingId
            LogRecorder.get().logVisit(
                "playdetail",
                null,
                getSourceName(),
                map)
        }
    }

    /**
     * Every media hand-off goes through this method, which keeps pendingRefresh true until
     * checkAndShowMedia consumes it.
     */
    private fun setPlayingRecording(mediaItem: MediaItem?) {
        playerController?.setMedia(mediaItem)
        pendingRefresh = true
    }

    /**
     * With a visible top bar (alpha not 0) the arrow behaves as a normal back press. With the
     * transparent bar the control view handles the back click instead.
     */
    private fun handleBackClick() {
        KeyboardUtils.hideKeyboard(this)
        if (mLytTopBar.alpha != 0.0f) {
            this.onBackPressed()
        } else {
            mPlayControlView.onBackClicked()
        }
    }

    /**
     * After more than 20 s on the page, finishing waits on ChatFinishEvent.send, which receives
     * the finish step as a Runnable; earlier back presses finish at once. Any exception is only
     * printed, so a failure leaves the page open.
     */
    override fun onBackPressed() {
        try {
            if (System.currentTimeMillis() - this.startTimeMillis > 20000L) {
                ChatFinishEvent.send(Runnable {
                    this.finishWithBack()
                }, 2)
            } else {
                this.finishWithBack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * navigateAfterExit runs before super.onBackPressed, so the target screen is started before
     * this activity finishes.
     */
    private fun finishWithBack() {
        this.navigateAfterExit()
        super.onBackPressed()
    }

    /**
     * When the page was opened from outside and nothing of the app is below it, goes to the popular page.
     */
    private fun navigateAfterExit() {
        if (IntentHelper.isExternalLaunch(this.intent)) {
            val topActivity = StateManager.getInstance().getCurrentActivity()
            if (topActivity == null || topActivity is MainActivity || topActivity is SplashActivity) {
                UrlRouter.openUrlForResult(this, DeepLinks.popularUrl())
                Logger2.d("PlayDetail", "goBackTo popular")
                return
            }
        }
        // A page opened from a notification opens the profile of the recording's owner on exit,
        // when the user id is known.
        if (this.presenter.isFromNotification()) {
            presenter.getCurrentMedia()?.recordings?.user?.userID?.let {
                ProfileNavigator.openProfile(this@PlayDetailActivity, it)
            }
        }
    }

    /**
     * Needs a network connection; otherwise it only shows a toast. With current media it hides the
     * keyboard, opens the share sheet, and logs a share show event with the recording id.
     */
    private fun shareRecording(shareToChat: Boolean = false) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(R.string.network_error_tips)
            return
        }
        if (presenter.getCurrentMedia() != null) {
            KeyboardUtils.hideKeyboard(this)

            val shareParams = ShareHelper2.buildPlayerShareParams(presenter.getCurrentMedia()!!)

            ShareHelper4.showRecordingShare(
                    supportFragmentManager,
                    presenter.getCurrentMedia()?.recordings?.user,
                    presenter.getCurrentMedia()?.userId == UserManager.currentUserId(),
                    presenter.getCurrentMedia()?.recordings?.recording?.is_public == false,
                    getCurrentPageName(),
                    true,
                    0,
                    shareParams,
                    presenter.getCurrentMedia()?.recordings?.recording,
                    presenter.getTrendLog())

            val extraMap: MutableMap<String, Any?> = LinkedHashMap()
            presenter.getCurrentMedia()?.let {
                extraMap["recording_id"] = it.recordingId
            }
            LogRecorder.get().show(
                    "playdetail",
                    "share",
                    StateManager.getInstance().getSource(),
                    extraMap)
        }
    }

    /**
     * Starts the record or join flow for the current recording; unlike playUpNextRecording it
     * passes -1 to CollabJoiner.
     */
    private fun openRecordingScreen() {
        if (presenter.getCurrentMedia() != null) {
            RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName() ?: "", -1)
            CollabJoiner.join(this@PlayDetailActivity, presenter.getCurrentMedia()?.recordings, -1, this)
        }
    }

    /**
     * Posts two RxBus events, first the CommentEvent and then the RecordingInputEvent carrying the
     * trend log, only when the current media allows comments.
     */
    private fun openCommentInput() {
        if (presenter.getCurrentMedia()?.isCommentEnabled() ?: false) {
            RxBus.getDefault().post(CommentEvent(presenter.getCurrentMedia()?.recordingId))
            val event = RecordingInputEvent(presenter.getCurrentMedia())
            event.trendLog = presenter.getTrendLog()
            RxBus.getDefault().post(event)
        }
    }

    /**
     * Starts the gift controller first and then logs the click. isEntries is 1 only when
     * contest.is_voting is true, and isPollingperiod is 1 when promotion_id is not empty. For
     * example, a contest with is_voting false and a promotion id logs 0 and 1.
     */
    private fun openGiftPanel() {
        giftController?.start()
        val mediaType: String? = presenter.getCurrentMedia()?.recordings?.recording?.media_type
        val isEntries: Int = if (presenter.getCurrentMedia()?.recordings?.contest?.is_voting != null) {
            if (presenter.getCurrentMedia()?.recordings?.contest?.is_voting ?: false) 1 else 0
        } else {
            0
        }
        val isPollingPeriod: Int = if (TextUtils.isEmpty(presenter.getCurrentMedia()?.recordings?.contest?.promotion_id)) 0 else 1
        val attributeMap: MutableMap<String, Any?> = HashMap()
        attributeMap["recording_id"] = presenter.getCurrentMedia()?.recordingId
        attributeMap["mediaType"] = mediaType
        attributeMap["index"] = 0
        attributeMap["isEntries"] = isEntries
        attributeMap["isPollingperiod"] = isPollingPeriod
        attributeMap["userid"] = UserManager.currentUserId()
        LogRecorder.get().click(
                getCurrentPageName(),
                "gift_btn",
                getCurrentPageName(),
                attributeMap)
    }

    fun showToast(string: String) {
        CommonUtils.showToast(this, string)
    }

    /**
     * A null media throws only in debug mode; in other builds it is ignored. Non-null media
     * rebinds the comment input, title, player and gift controller.
     */
    override fun showMedia(mediaItem: MediaItem?) {
        if (mediaItem != null) {
            presenter.getCommentInput()?.bindTarget(mediaItem.recordingId, presenter.getTrendLog(), mediaItem.recordings?.recording?.smId)
            mTxtTitle.text = mediaItem.title
            updatePlayerMedia(mediaItem)
            giftController?.setPlayer(mediaItem)
        } else if (CommonUtils.isDebugMode()) {
            throw IllegalStateException("You should call checkAndShowMedia() instead!!!")
        }
    }

    /**
     * Consumes both flags after one call, so the URL swap and up-next load run once per pending
     * change. For example, after onNewIntent both are true and the first call does both; a second
     * call with the same media only rebinds comments and the header.
     */
    override fun checkAndShowMedia(mediaItem: MediaItem?) {
        if (mediaItem != null) {
            setPlayerTrack(mediaItem, pendingRefresh, intentPending)
            pendingRefresh = false
            intentPending = false
        }
    }

    override fun onFollowEvent(followEvent: FollowEvent) {
        mPlayDetailHeaderView.onFollowEvent(followEvent)
    }

    override fun setPlayDetailInfo(playDetailInfo: PlayTrendItem) {
        mPlayDetailHeaderView.setPlayDetailInfo(playDetailInfo)
    }

    override fun showPlayDetailGift(star: Recordings.StarBean?) {
        mPlayDetailHeaderView.setPlayDetailGift(star)
    }

    /**
     * Starts the gift animation once and binds the comment manager to this media on every call.
     */
    private fun setPlayerTrack(mediaItem: MediaItem, needChangeUrl: Boolean, shouldPlay: Boolean) {
        if (needChangeUrl) {
            setPlayingRecording(mediaItem)
        }

        playGiftAnimation()

        presenter.getCommentManager()?.bindRecording(this, mediaItem)
        // Up-next data is loaded only when shouldPlay is true, an up-next presenter exists, and
        // the media is not local. In that case the isLocal argument is always false.
        if (shouldPlay && presenter.getUpNextPresenter() != null) {
            recordingPosition = mediaItem.index
            currentRecordingId = mediaItem.recordingId
            if (!mediaItem.isLocal()) {
                presenter.getUpNextPresenter()?.load(
                        mediaItem.recordingId,
                        recordingPosition,
                        -1,
                        true,
                        true,
                        mediaItem.isLocal())
            }
        } else if (!mediaItem.isCommentEnabled()) {
            pendingRefresh = false
        }
        presenter.showPlayTrend(mediaItem)
        mediaItem.recordings?.let { presenter.setStar(it.star) }
        // Collab invites get the join icon and other recordings the sing icon; the button is shown
        // in both cases.
        if (mediaItem.recordings?.recording?.isCollabInvite() ?: false) {
            btSing.setImageResource(R.drawable.icon_detail_join_selector)
        } else {
            btSing.setImageResource(R.drawable.icon_detail_sing_selector)
        }
        btSing.visibility = View.VISIBLE
        // The look of the comment button follows isCommentOpen, while its click handler checks
        // isCommentEnabled.
        val isCommentOpen: Boolean = mediaItem.isCommentOpen()
        setCommentDisabled(!isCommentOpen)
    }

    private fun updatePlayerMedia(mediaItem: MediaItem?) {
        playerController?.updateMedia(mediaItem)
    }

    /**
     * Pushes the loaded star and rank-tag data to the presenter and then reports the page show,
     * with the source falling back to the page name.
     */
    override fun onRecordingLoaded(mediaItem: MediaItem?, data: Recordings?) {
        presenter?.setStar(data?.star)
        presenter?.showRankTag(data?.rankTagInfo)
        presenter.onPageShow(getSourceName() ?: getCurrentPageName(), getCurrentPageName())
    }

    /**
     * Empty ids become 0. The user id goes back to a string, so a missing user id is passed as
     * "0".
     */
    override fun loadPendant(mediaItem: MediaItem?) {
        val recordingId: Long = if (!TextUtils.isEmpty(mediaItem?.recordingId)) StringUtils.toLong(mediaItem?.recordingId) else 0L
        val userId: Long = if (!TextUtils.isEmpty(mediaItem?.userId)) StringUtils.toLong(mediaItem?.userId) else 0L
        mPendantView.loadPendants("recording_play", 0L, recordingId, userId.toString())
    }

    /**
     * While the presenter wants the guide shown, the owner's avatar is preloaded through the image
     * loader.
     */
    override fun onUserStateChanged() {
        if (presenter.shouldShowGuide()) {
            val requests = ImageLoader2.with(baseContext)
            requests.load(presenter.getCurrentMedia()?.recordings?.user?.avatar).preload()
            onGiftShown()
        } else {
            onGiftHidden()
        }
    }

    /**
     * The vote card is cleared at once. After 200 ms the comment overlay, the comment tab and the
     * recommend list are emptied, and the app bar gets a new FixAppBarLayoutBounceBehavior.
     * getOrNull and safe casts let a missing recommend tab pass without error.
     */
    private fun resetForNewRecording() {
        showRecordingVote(null)
        mAppBarLayout.postDelayed({
            this.clearCommentPlay()
            this.tabItems?.let {
                val fragment = it.getOrNull(0)?.fragment
                (fragment as? PlayDetailCommentFragment)?.showComments(null, null)
            }
            this.tabItems?.let {
                val fragment = it.getOrNull(1)?.fragment
                (fragment as? PlayDetailRecommendFragment)?.clear()
            }
            (mAppBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = FixAppBarLayoutBounceBehavior()
        }, 200L)
    }

    /**
     * The source is taken from the player's current record, then from the intent's source extra,
     * then defaults to "playdetail", so the returned value is never null or empty.
     */
    override fun getSourceName(): String? {
        var source: String? = PlayerFacade.getCurrentRecord()?.sourceName
        if (TextUtils.isEmpty(source)) {
            source = intent?.getStringExtra("source")
            if (TextUtils.isEmpty(source)) {
                source = "playdetail"
            }
        }
        return source
    }

    /**
     * Installs a handler that answers an unavailable recording with the skip-enabled error dialog;
     * onPause removes it, so the dialog is never raised for a paused page. The presenter resumes
     * before super.onResume.
     */
    override fun onResume() {
        Logger2.d("player", "onResume")

        PlayerController.get().setUnavailableHandler(object : PlayerController.UnavailableHandler {
            override fun onRecordingUnavailable() {
                showOnErrorDialog(true)
            }
        })
        presenter.resume()
        super.onResume()

        albumController?.onResume()
        EventLogger.getInstance(applicationContext).logEvent("online_play", "enter_play_screen")
        klsvLiveView.startScroll()
        RewardTaskManager.startRecordingMonitor()
    }

    public override fun onStart() {
        Logger2.d("player", "onStart")
        super.onStart()
        // While the player is playing, the presenter is synced to the player's current record,
        // which may have changed while the page was stopped.
        if (PlayerController.get().isPlaying()) {
            if (PlayerFacade.getCurrentRecord() != null) {
                presenter.setPlayerTrack(PlayerFacade.getCurrentRecord())
            }
        } else if (pendingRefresh) {
            if (PlayerController.get().isPlaying() && PlayerFacade.getCurrentRecord() != null) {
                presenter.setPlayerTrack(PlayerFacade.getCurrentRecord())
            }
        }

        // Pending actions are handled on every start, after the sync above.
        restorePlaybackState()
        mPendantView.start()
        // The 20-second watch check is scheduled only when purseTaskSwitch is 1 and
        // purseTaskStatus is 0.
        if (UserSettings.purseTaskSwitch() == 1 && UserSettings.purseTaskStatus() == 0) {
            autoPlayDisposable = Observable.just(0).delay(20L, TimeUnit.SECONDS).subscribe {
                RewardTaskManager.checkWatchOnce()
            }
        }
    }

    /**
     * A missing pending action counts as 0. Action 1 syncs the track and opens the gift panel, and
     * action 2 (stored by onNewIntent for the comment-rank action) only syncs the track. With no
     * action and the guide not yet shown, the presenter is asked about the guide.
     */
    private fun restorePlaybackState() {
        val action = if (PlayDataManager.hasPendingAction()) PlayDataManager.getPendingAction() else 0
        if (action == 1) {
            if (PlayerFacade.getCurrentRecord() != null) {
                presenter.setPlayerTrack(PlayerFacade.getCurrentRecord())
            }
            openGiftPanel()
        } else if (action == 2) {
            if (PlayerFacade.getCurrentRecord() != null) {
                presenter.setPlayerTrack(PlayerFacade.getCurrentRecord())
            }
        } else if (!UserSettings.isGuideShown()) {
            presenter.shouldShowGuide()
        }
    }

    /**
     * Stops the pendant and live-scroll views and cancels the pending reward timer.
     */
    override fun onStop() {
        super.onStop()
        mPendantView.stop()
        klsvLiveView.stopScroll()
        autoPlayDisposable?.dispose()
    }

    /**
     * Removes the unavailable handler installed in onResume and pauses the album and reward
     * monitors.
     */
    override fun onPause() {
        super.onPause()
        PlayerController.get().setUnavailableHandler(null)
        albumController?.onPause()
        RewardTaskManager.stopRecordingMonitor()
    }

    /**
     * Forces the comment manager to bind the current media again, even when it is the recording
     * already bound.
     */
    override fun reloadComments() {
        presenter.getCommentManager()?.bindRecordingForce(this, presenter.getCurrentMedia())
    }

    /**
     * Any media change closes the gift panel. Only a media that differs from the presenter's
     * current one is set on the player and marks a pending refresh.
     */
    override fun onMediaChanged(mediaItem: MediaItem?) {
        giftController?.closeGiftPanel()
        if (mediaItem != presenter.getCurrentMedia()) {
            setPlayingRecording(mediaItem)
            pendingRefresh = true
        }
    }

    override fun setCommentHasMore(hasMore: Boolean) {
        tabItems?.get(0)?.fragment?.let {
            (it as PlayDetailCommentFragment).setHasMore(hasMore)
        }
    }

    /**
     * Maps the two flags to a menu; for example, isFollow true with showDel false gives
     * MY_COMMENT_OTHER_RECORDING. A cached dialog is shown again instead of being rebuilt.
     */
    override fun showCommentMenu(isFollow: Boolean, showDel: Boolean) {
        val menuType: CommentMenuText = when {
            isFollow -> if (showDel) CommentMenuText.MY_COMMENT_MY_RECORDING else CommentMenuText.MY_COMMENT_OTHER_RECORDING
            showDel -> CommentMenuText.OTHER_COMMENT_MY_RECORDING
            else -> CommentMenuText.OTHER_COMMENT_OTHER_RECORDING
        }

        if (commentDialog == null) {
            commentDialog = createCommentDialog(menuType)
        }

        if (commentDialog != null && ActivityHelper.isActivityAlive(this)) {
            commentDialog?.show()
        }
    }

    /**
     * Creates the menu dialog shown after a comment is clicked.
     * @param menuType whose comment and whose recording it is
     */
    private fun createCommentDialog(menuType: CommentMenuText): AlertDialog? {
        // Each menu's item positions follow its string array. In the own-comment menu only
        // position 0 acts (delete); in the others 0 replies after login, 1 reports, and 2 deletes
        // in the owner's menu. Every item click also dismisses and drops the cached dialog.
        val contentView: STBaseDialogView? = when (menuType) {
            CommentMenuText.MY_COMMENT_MY_RECORDING, CommentMenuText.MY_COMMENT_OTHER_RECORDING -> {
                STBaseDialogView.Builder(this)
                        .setCancelable(false)
                        .setAdapter(DialogItemAdapter(R.array.comment_dialog_with_delete, R.color.comment_dialog_text, this))
                        .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                if (position == 0) {
                                    presenter.getCommentManager()?.deleteComment()
                                }
                                dismissCommentDialog()
                            }
                        })
                        .build()
            }
            CommentMenuText.OTHER_COMMENT_MY_RECORDING -> {
                STBaseDialogView.Builder(this)
                        .setCancelable(false)
                        .setAdapter(DialogItemAdapter(R.array.other_comment_dialog_with_delete, R.color.comment_dialog_text, this))
                        .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                when (position) {
                                    0 -> LoginStatusHelper(this@PlayDetailActivity)
                                            .requireLogin(false, UserLoginConfig.commentTip)
                                            .subscribe {
                                                if (it) {
                                                    presenter.getCommentManager()?.replySelectedComment()
                                                }
                                            }
                                    1 -> presenter.getCommentManager()?.reportSelectedComment(0)
                                    2 -> presenter.getCommentManager()?.deleteComment()
                                }
                                dismissCommentDialog()
                            }
                        })
                        .build()
            }
            CommentMenuText.OTHER_COMMENT_OTHER_RECORDING -> {
                STBaseDialogView.Builder(this)
                        .setCancelable(false)
                        .setAdapter(DialogItemAdapter(R.array.comment_dialog_without_delete, R.color.comment_dialog_text, this))
                        .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                when (position) {
                                    0 -> LoginStatusHelper(this@PlayDetailActivity)
                                            .requireLogin(false, UserLoginConfig.commentTip)
                                            .subscribe {
                                                if (it) {
                                                    presenter.getCommentManager()?.replySelectedComment()
                                                }
                                            }
                                    1 -> presenter.getCommentManager()?.reportSelectedComment(0)
                                }
                                dismissCommentDialog()
                            }
                        })
                        .build()
            }
            else -> {
                null
            }
        }
        // Cancelling the dialog also clears the cache, the same as any item click.
        return DialogUtils.createDialog(this, contentView, true, DialogInterface.OnCancelListener {
            dismissCommentDialog()
        })
    }

    /**
     * Every appBarState value other than 2 counts as idle.
     */
    override fun isAppBarIdle(): Boolean {
        return appBarState.state != 2
    }

    /**
     * The button stays visible either way; only the background, icon and text colour change, and
     * click handling is not affected.
     */
    override fun setCommentDisabled(disabled: Boolean) {
        if (disabled) {
            lytComment.visibility = View.VISIBLE
            lytComment.setBackgroundResource(R.drawable.common_item_bg_white)
            ivComment.setBackgroundResource(R.drawable.icon_detail_comment_gray_unclickable)
            tvComment.setTextColor(ResourceUtils.getColor(R.color.c_4C9197A3))
        } else {
            lytComment.visibility = View.VISIBLE
            lytComment.setBackgroundResource(R.drawable.play_detail_action_bg)
            ivComment.setBackgroundResource(R.drawable.icon_detail_comment_gray)
            tvComment.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
        }
    }

    /**
     * Collapses the app bar after 200 ms unless appBarState is 2, then posts a CommentEvent for
     * the current recording.
     */
    override fun scrollToComment() {
        if (appBarState.state != 2) {
            mAppBarLayout?.postDelayed({ mAppBarLayout.setExpanded(false, true) }, 200L)
        }
        RxBus.getDefault().post(CommentEvent(presenter.getCurrentMedia()?.recordingId))
    }

    override fun showRecordingVote(vote: RecordingVoteBean?) {
        mPlayDetailHeaderView?.setPlayDetailVote(vote)
    }

    /**
     * Shows the tips text when present. The positive button uses buttonText or falls back to the
     * OK string and opens buttonUrl; the negative button only dismisses.
     */
    override fun showGiftStatusDialog(dataInfo: DataInfo) {
        val builder = MaterialDialog.Builder(this)
        dataInfo.tips?.let {
            builder.content(it)
        }
        builder.negativeText(getString(R.string.follow_all_dialog_cancel))
        val buttonText: String? = if (dataInfo.buttonText.isNullOrEmpty()) {
            ResourceUtils.getString(R.string.OK)
        } else {
            dataInfo.buttonText
        }
        builder.positiveText(buttonText ?: "")
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink))
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink))

        builder.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
        builder.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
            UrlRouter.openUrlForResult(this@PlayDetailActivity, dataInfo.buttonUrl)
        })
        var dialog: MaterialDialog = builder.build()
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            dialog.setOnDismissListener(null)
        })
        dialog.show()
    }

    /**
     * A null count changes nothing. A count of 12 makes the comment tab read the comment string
     * plus " 12", while 0 or less shows the plain string; the tab's title view is updated
     * directly.
     */
    override fun setCommentCount(commentNumber: Int?) {
        commentNumber?.let {
            if (!tabItems.isNullOrEmpty()) {
                val commentTab: TabInfo? = tabItems?.get(0)
                if (commentNumber > 0) {
                    commentTab?.title = ResourceUtils.getString(R.string.play_detail_comment) + " " + commentNumber
                } else {
                    commentTab?.title = ResourceUtils.getString(R.string.play_detail_comment)
                }
                mTabLayout?.getTitleView(0)?.text = commentTab?.title
            }
        }
    }

    override fun showLiveParties(partyItemList: List<LivePartyItem>) {
        klsvLiveView.setData(partyItemList)
    }

    /**
     * Dismisses a showing dialog and always drops the reference, so showCommentMenu builds a new
     * one next time.
     */
    private fun dismissCommentDialog() {
        commentDialog?.run {
            if (isShowing) {
                dismiss()
            }
            commentDialog = null
        }
    }

    /**
     * The presenter's handler is cleared first, so the delayed gift-panel or comment-input tasks
     * posted by onNewIntent cannot run on a destroyed page. The player is stopped only when
     * background play is off, but its controller is always released.
     */
    public override fun onDestroy() {
        presenter.getHandler()?.removeCallbacksAndMessages(null)

        if (albumController != null) {
            albumController?.release()
            albumController = null
        }

        if (!presenter.isPlayBackgroundEnabled()) {
            playerController?.stop()
        }
        if (playerController != null) {
            playerController?.release()
            playerController = null
        }


        if (presenter.getCommentInput() != null) {
            presenter.getCommentInput()?.onDestroy()
        }

        if (giftController != null) {
            giftController?.release()
            giftController = null
        }

        if (!tabItems.isNullOrEmpty()) {
            tabItems?.clear()
        }
        if (tabAdapter != null) {
            tabAdapter = null
        }

        if (commentInput != null) {
            commentInput = null
        }

        if (presenter.getCommentManager() != null) {
            presenter.getCommentManager()?.destroy()
        }

        if (presenter.getUpNextPresenter() != null) {
            presenter.getUpNextPresenter()?.release()
        }

        if (mVideoPlayView != null) {
            mVideoPlayView.release()
        }
        mPendantView.destroy()
        klsvLiveView.release()
        stopGiftAnimation()
        stopShareAnimation()

        KeyboardUtils.hideKeyboard(this)
        mPlayDetailHeaderView.release()
        super.onDestroy()
    }

    override fun clearCommentPlay() {
        commentPlayView.clear(true)
    }

    override fun showUserStatus(users: List<RecordingUserStatus>?) {
        mPlayDetailHeaderView?.setUserStatus(users)
    }

    override fun clearUserStatus() {
        mPlayDetailHeaderView.clearUserStatus()
    }

    override fun setVoteProgressStatus(status: Boolean) {
        mPlayDetailHeaderView?.setVoteProgressStatus(status)
    }

    override fun showShareGuide() {
        lytRepost.post {
            ShareRewardGuide.showOnView(lytRepost)
        }
    }

    override fun showCommentGuide() {
        lytComment.post {
            CommentRewardGuide.showTip(lytComment)
        }
    }

    /**
     * Returns the single manager that onActivityResult feeds.
     */
    override fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    /**
     * Each call returns a new callback, and success, cancel and error results are all ignored.
     */
    override fun getShareCallback(): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {}

            override fun onCancel() {}

            override fun onError(error: FacebookException?) {}
        }
    }

    private fun onGiftShown() {
    }

    private fun onGiftHidden() {
    }

    /**
     * This fixed name is used as the page and fallback source name in the click, visit and
     * recorder logs on this page.
     */
    override fun getCurrentPageName(): String {
        return "playdetail"
    }

    fun enableImmersiveStatusBar(): Boolean {
        return true
    }

    /**
     * Both dimensions are read once, when the companion object is first initialised.
     */
    companion object {
        var hotCommentTag: String = CommentItemBean::class.java.name + "hot_comment"
            private set
        var recentCommentTag: String = CommentItemBean::class.java.name + "recent_comment"
            private set
        val TOP_BAR_SCROLL_DISTANCE: Float = ResourceUtils.getDimension(R.dimen.margin_normal_300)
        val TOP_BAR_SHOW_THRESHOLD: Float = ResourceUtils.getDimension(R.dimen.margin_normal_150)

        @JvmStatic
        fun launch(context: Context, source: String?, logBean: TweetTrendLogBean?) {
            // The page of the player's current media; the source ("action_gift_rank",
            // "action_comment_rank") is the action that onNewIntent answers.
            val intent = Intent(context, PlayDetailActivity::class.java).setAction(source)
            // loadIntentData reads this extra back as the trend log for the presenter.
            intent.putExtra("key_tweet_log_params", logBean)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * The four combinations of comment author and recording owner that showCommentMenu maps
         * its flags to.
         */
        private enum class CommentMenuText {
            MY_COMMENT_MY_RECORDING,
            MY_COMMENT_OTHER_RECORDING,
            OTHER_COMMENT_MY_RECORDING,
            OTHER_COMMENT_OTHER_RECORDING
        }
    }
}
