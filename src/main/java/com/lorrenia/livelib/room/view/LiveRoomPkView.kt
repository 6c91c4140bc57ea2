/*
 * Draws the two-anchor PK battle overlay in a live room and drives its animations, score bar,
 * countdown and punish-props controls. The constructor inflates the layout and maps the "first"
 * (self) and "second" (opponent) slots onto the left or right views according to layout direction.
 * It then sizes the panels from a rect supplied by PkLayoutUtils and wires the click handlers.
 * After that, the room calls the public methods (updateScore, setCountdownText, showPropsMode,
 * showPunishCountdown, onPkResult, setUserList, setPunishPropsData and others), and most of them
 * read roles and ids from the LivePkManager singleton. Rx subscriptions and the punish dialog are
 * kept in fields, so destroy() must be called to stop the animations, drop the callbacks, dismiss
 * the dialog and dispose the subscriptions.
 */
package com.lorrenia.livelib.room.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.setHeight
import com.lorrenia.framework.utils.ext.setTopMargin
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.module.gift.resource.GiftResources
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LivePkAnchorSticker
import com.lorrenia.livelib.bean.LivePkSegmentUserInfo
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.event.LiveUserEntry
import com.lorrenia.livelib.props.LivePropsManager
import com.lorrenia.livelib.room.dialog.PkTopGiftDialog
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.pk.PkLayoutUtils
import com.lorrenia.livelib.room.pk.PkResultHelper
import com.lorrenia.livelib.room.pk.fragment.PunishPropsDialog
import com.lorrenia.livelib.room.pk.event.PropsDownloadEvent
import com.lorrenia.livelib.room.util.RoomScreenUtils
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveUserModel
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.utils.AudioEngineProvider
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LiveRoomPkView : RelativeLayout, PropsDownloader.DownloadListener {
    /**
     * Computed once in the constructor; its top and height set the margins of the overlapping
     * panels and the distance translateOut moves the view.
     */
    private val layoutRect: Rect
    private var pkRootLayout: LinearLayout
    private var giftLayout: FrameLayout
    private var giftSvga: SVGAImageView
    private var progressBar: LinearLayout
    private var scoreLayout: LivePkScoreLayout
    private var countdownLayout: LinearLayout
    private var countdownText: TextView
    private var countdownFlag: ImageView
    /**
     * Count how many of the two user-layout exit and enter animations have finished; the matching
     * listener starts the next stage when a count reaches 2.
     */
    private var exitCount = 0
    private var enterCount = 0
    private var firstVideoView: LiveRoomPkVideoView
    private var secondVideoView: LiveRoomPkVideoView
    private var firstAvatar: ImageView
    private var secondAvatar: ImageView
    private var firstNameText: TextView
    private var secondNameText: TextView
    private var matchInfoLayout: LinearLayout
    private var firstUserLayout: ViewGroup
    private var secondUserLayout: ViewGroup
    /**
     * Round value handed to PunishPropsDialog when it is created and overwritten by the dialog's
     * chosen callback, so a reopened dialog starts from the last chosen round.
     */
    private var pkRound = 0
    private var firstPropsView: ImageView
    private var secondPropsView: ImageView
    /**
     * Notified when the ready animation ends; set to null in destroy so no callback reaches a
     * torn-down owner.
     */
    private var countdownListener: CountdownFinishListener? = null
    /**
     * Created on the first addDisposable call and set back to null after disposal, so later
     * subscriptions go into a fresh container.
     */
    private var disposables: CompositeDisposable? = null
    private var roundEndFlag: RelativeLayout
    private var punishingTipText: TextView
    private var countdownAnim: LottieAnimationView
    /**
     * Kept so that a second show call does not add another dialog, and so that the punish
     * countdown and destroy can dismiss the open one.
     */
    private var pkFragment: PunishPropsDialog? = null
    //准备动画
    private var readyAnim: LottieAnimShowOnView
    //结果动画
    private var resultSvga: SVGAImageView

    /**
     * fullScreen only selects how the layout rect is computed. The view lookups must all run
     * before the sizing and listener wiring below, because those steps use the fields.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, fullScreen: Boolean) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.live_room_pk_layout, this, true)
        pkRootLayout = findViewById(R.id.llyt_live_pk_root)
        giftLayout = findViewById(R.id.live_pk_play_gift_layout)
        giftSvga = findViewById(R.id.live_pk_play_gift_layout_svga)
        readyAnim = findViewById(R.id.live_pk_readay_anim)
        resultSvga = findViewById(R.id.live_pk_result_svga)
        progressBar = findViewById(R.id.llyt_pk_progress_bar)
        scoreLayout = findViewById(R.id.live_pk_layout)
        // In right-to-left layouts the self slot binds to the right-hand views, so it stays on the
        // start side of the reading direction; name gravity is set explicitly only in this branch.
        if (ResourceUtils.isRtl()) {
            firstVideoView = findViewById(R.id.live_room_pk_video_view_right)
            secondVideoView = findViewById(R.id.live_room_pk_video_view_left)
            firstAvatar = findViewById(R.id.img_pk_right_user)
            secondAvatar = findViewById(R.id.img_pk_left_user)
            firstNameText = findViewById(R.id.txt_pk_right_user)
            firstNameText.gravity = Gravity.START
            secondNameText = findViewById(R.id.txt_pk_left_user)
            secondNameText.gravity = Gravity.END
            firstUserLayout = findViewById(R.id.pk_right_user_layout)
            secondUserLayout = findViewById(R.id.pk_left_user_layout)
            firstPropsView = findViewById(R.id.live_pk_props_view_right)
            secondPropsView = findViewById(R.id.live_pk_props_view_left)
        } else {
            firstVideoView = findViewById(R.id.live_room_pk_video_view_left)
            secondVideoView = findViewById(R.id.live_room_pk_video_view_right)
            firstAvatar = findViewById(R.id.img_pk_left_user)
            secondAvatar = findViewById(R.id.img_pk_right_user)
            firstNameText = findViewById(R.id.txt_pk_left_user)
            secondNameText = findViewById(R.id.txt_pk_right_user)
            firstUserLayout = findViewById(R.id.pk_left_user_layout)
            secondUserLayout = findViewById(R.id.pk_right_user_layout)
            firstPropsView = findViewById(R.id.live_pk_props_view_left)
            secondPropsView = findViewById(R.id.live_pk_props_view_right)
        }
        matchInfoLayout = findViewById(R.id.llyt_pk_match_info)

        countdownLayout = findViewById(R.id.llyt_pk_countdown)
        countdownText = findViewById(R.id.txt_pk_countdown)
        countdownFlag = findViewById(R.id.live_iv_countdown_flag)
        roundEndFlag = findViewById(R.id.live_rlyt_pk_round_end_flag)
        punishingTipText = findViewById(R.id.txt_pk_countdown_punishing_tip)
        hidePunishingTip()
        countdownAnim = findViewById(R.id.count_down_anim)
        // Makes the countdown animation a square of 80% of the screen width, e.g. a 1080 px wide
        // screen gives 864 x 864.
        var params = countdownAnim.layoutParams
        params.width = (ScreenUtils.getScreenWidth()*0.8).toInt()
        params.height = (ScreenUtils.getScreenWidth()*0.8).toInt()
        countdownAnim.layoutParams = params

        // Full-screen rooms take the rect from the context; otherwise it is derived from the
        // screen width and the room's own screen height.
        layoutRect = if (fullScreen){
            PkLayoutUtils.getLayoutRect(context)
        }else{
            PkLayoutUtils.getLayoutRect(ScreenUtils.getScreenWidth(), RoomScreenUtils.getScreenHeight(context))
        }
        // The root, gift and result layers get the same top margin and height so they overlap in
        // one band; the progress bar only receives the top margin.
        pkRootLayout.setTopMargin(layoutRect.top)
        pkRootLayout.setHeight(layoutRect.height())
        giftLayout.setTopMargin(layoutRect.top)
        giftLayout.setHeight(layoutRect.height())
        progressBar.setTopMargin(layoutRect.top)
        resultSvga.setTopMargin(layoutRect.top)
        resultSvga.setHeight(layoutRect.height())

        // The first slot always shows the self user and the second slot the opponent; tapping
        // either view posts that anchor's user event.
        firstVideoView.showUserInfo = LivePkManager.instance.getSelfUserInfo()
        firstVideoView.setOnClickListener {
            sendFirstAnchorEvent()
        }
        firstVideoView.mCallback = object : LiveRoomPkVideoView.PkViewCallback {
            override fun onUserClick(uid: Long) {
                UrlRouter.openUrlForResult(context, DeepLinks.getPlayRecordingUrl(uid.toString(), null))
            }

            override fun onGiftSeatClick() {
                showTopRank(LivePkManager.instance.getSelfLiveId())
            }
        }
        secondVideoView.showUserInfo = LivePkManager.instance.getOpponentUserInfoWithLive()
        secondVideoView.setOnClickListener {
            sendSecondAnchorEvent()
        }

        secondVideoView.mCallback = object : LiveRoomPkVideoView.PkViewCallback {
            override fun onUserClick(uid: Long) {
                UrlRouter.openUrlForResult(context, DeepLinks.getPlayRecordingUrl(uid.toString(), null))
            }

            override fun onGiftSeatClick() {
                showTopRank(LivePkManager.instance.getSelfRoomId())
            }

        }

        // For an anchor, the broadcaster id is parsed to a Long and compared with the opponent
        // live id. If it is not numeric or differs, the first props icon opens the punish dialog
        // and the second shows a tip bubble. If they match, those roles are swapped and the bubble
        // aligns right. For a viewer, both icons open the dialog, but only once the PK has
        // started.
        if (LiveManager.isAnchor()) {
            val opponentLiveId = LivePkManager.instance.getOpponentLiveId()
            val liveName = LiveManager.getBroadcasterId()
            val liveId = (liveName)?.toLongOrNull()
            if (liveId == null || opponentLiveId != liveId) {
                firstPropsView.setOnClickListener {
                    checkPunishSticker()
                }
                secondPropsView.setOnClickListener {
                    showTipDialog(secondPropsView, false)
                    logPunishSticker()
                }
            } else {
                firstPropsView.setOnClickListener {
                    showTipDialog(firstPropsView, true)
                    logPunishSticker()
                }
                secondPropsView.setOnClickListener {
                    checkPunishSticker()
                }
            }
        } else {
            firstPropsView.setOnClickListener {
                checkPunishSticker()
            }
            secondPropsView.setOnClickListener {
                checkPunishSticker()
            }
        }
        // Resets the score and binds both slots, then requests a layout because the margins and
        // heights above were changed.
        refreshVideoViews()
        requestLayout()
    }

    /**
     * Sets the anchor flag on the opponent info object returned by the manager and posts it on the
     * bus with type 4; it does nothing when that info is null.
     */
    private fun sendSecondAnchorEvent() {
        LivePkManager.instance.getOpponentUserInfoWithLive()?.let {
            it.isAnchor = true
            RxBus.instance.post(LiveUserEntry(it, 4))
        }
    }

    private fun sendFirstAnchorEvent() {
        LivePkManager.instance.getSelfUserInfo()?.let {
            it.isAnchor = true
            RxBus.instance.post(LiveUserEntry(it, 4))
        }
    }


    /**
     * Clears the countdown listener before cancelling animations, so an end callback fired during
     * cancellation finds no listener. LivePropsManager.release is a global call, not limited to
     * this view.
     */
    fun destroy() {
        Logger2.debug("LiveRoomPkView", "destroy")
        countdownListener = null
        readyAnim.cancelAnimation()
        giftSvga.stopAnimation(true)
        firstUserLayout.clearAnimation()
        secondUserLayout.clearAnimation()
        countdownAnim.cancelAnimation()
        firstVideoView.mCallback = null
        secondVideoView.mCallback = null
        if (pkFragment != null && pkFragment?.isAdded == true) {
            pkFragment?.dismissSafely()
        }
        LivePropsManager.release()
        disposeSubscriptions()
    }

    /**
     * With the stream switch on, the first slot is flagged as anchor only when this room's live id
     * equals the self live id; otherwise the inviter flag decides. The second slot always gets the
     * opposite value, so exactly one side is flagged.
     */
    private fun refreshVideoViews() {
        scoreLayout.reset()
        val anchorConfig = if (LivePkManager.instance.isPkStreamSwitchOn()) {
            (LivePkManager.instance.getSelfLiveId() == LiveManager.getLiveId())
        } else {
            LivePkManager.instance.isInviter()
        }
        firstVideoView.bindUserLayout(true, anchorConfig, LivePkManager.instance.getSelfUserInfo())
        secondVideoView.bindUserLayout(false, !anchorConfig, LivePkManager.instance.getOpponentUserInfoWithLive())
    }

    /**
     * When the stream switch is on and this side is not the inviter, the scores are swapped so
     * they follow the displayed slots; setUserInfo, onPkResult and setUserList apply the same
     * swap. Scores are narrowed with toInt.
     */
    fun updateScore(selfScore: Long, otherScore: Long) {
        if (LivePkManager.instance.isPkStreamSwitchOn() && !LivePkManager.instance.isInviter()) {
            updateScoreBar(otherScore.toInt(), selfScore.toInt(), true, LivePkManager.instance.isInviter())
        } else
            updateScoreBar(selfScore.toInt(), otherScore.toInt(), true, LivePkManager.instance.isInviter())

    }

    /**
     * Picks which side a coin update belongs to and passes only the increase over the total the
     * score layout already holds, without animation. A roomId equal to the opponent live id
     * updates the first side, and one equal to the self user id updates the second side. Example:
     * firstCoin 120 and a new value of 150 adds 30; a value of 100 changes nothing.
     */
    fun updateCoinOnScore(senderId: Long, roomId: Long, selfCoin: Long, receiverId: Long) {
        val isInviter = LivePkManager.instance.isInviter()
        val opponentLiveId = LivePkManager.instance.getOpponentLiveId()
        if (opponentLiveId == roomId) {
            val receiveId = if (LivePkManager.instance.getInviteUserId() == opponentLiveId) {
                selfCoin
            } else {
                receiverId
            }
            if (receiveId > scoreLayout.firstCoin) {
                updateScoreBar((receiveId - scoreLayout.firstCoin).toInt(), 0, false, isInviter)
            }
        } else if (LivePkManager.instance.getSelfUserId() == roomId) {
            val senId = if (LivePkManager.instance.getBeinviteUserId() == LivePkManager.instance.getSelfUserId()) {
                receiverId
            } else {
                selfCoin
            }
            if (senId > scoreLayout.secondCoin) {
                updateScoreBar(0, (senId - scoreLayout.secondCoin).toInt(), false, isInviter)
            }
        }
    }

    /**
     * Skips the call when neither side changes, which is the case for every non-increase coming
     * from updateCoinOnScore.
     */
    private fun updateScoreBar(score1: Int, score2: Int, animation: Boolean, isInviter: Boolean) {
        if (score1 == 0 && score2 == 0) {
            return
        }
        scoreLayout.updateCoins(score1, score2, animation, isInviter)
    }

    fun setCountdownText(time: Long) {
        // time is in seconds and is converted to milliseconds for the formatter.
        countdownText.text = AudioEngineProvider.formatDuration(time*1000)
    }

    /**
     * Only starts the animation when it is not already playing and time is non-zero. Below 9
     * seconds, the start frame skips (maxFrame / 9 + 1.2) frames per elapsed second. Example:
     * maxFrame 180 and time 5 gives (9 - 5) * 21.2 = 84.8, so playback starts at frame 84. At 9 or
     * more it plays from the current minimum frame.
     */
    fun updateCountdownAnim(time: Long) {
        if (!countdownAnim.isAnimating) {
            if (time != 0L) {
                if (time < 9) {
                    val num: Double = (countdownAnim.getMaxFrame() / 9).toDouble()
                    val frame: Double = 1.2
                    countdownAnim.setMinFrame(((9 - time) * (num + frame)).toInt())
                }
                countdownAnim.playAnimation()
            }
        }
    }

    /**
     * The punishing tip and the countdown flag are shown one at a time; showPunishCountdown uses
     * the tip's visibility as its "already applied" marker.
     */
    private fun showPunishingTip() {
        punishingTipText.visibility = View.VISIBLE
        countdownFlag.visibility = View.GONE
    }

    private fun hidePunishingTip() {
        punishingTipText.visibility = View.GONE
        countdownFlag.visibility = View.VISIBLE
    }

    fun startPkAnimation() {
        showGiftLayout()
        playUserEnterAnim()
    }

    /**
     * The end listener hides the ready animation and then tells countdownListener that the pre-PK
     * countdown has finished.
     */
    fun playReadyAnim() {
        readyAnim.show = true
        readyAnim.visibility = View.VISIBLE
        readyAnim.playAnimation()
        readyAnim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                readyAnim.show = false
                readyAnim.visibility = View.GONE
                if (countdownListener != null) {
                    countdownListener!!.onCountdownFinished()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    /**
     * Each layout becomes visible as its enter animation starts. When both have ended, the exit
     * animations start 2500 ms later, and the match info hides 200 ms after both exits end.
     */
    fun playUserEnterAnim() {
        matchInfoLayout.visibility = View.VISIBLE
        val enterAnimLeft = AnimationUtils.loadAnimation(context, R.anim.live_pk_left_user_layout_enter)
        val enterAnimRight = AnimationUtils.loadAnimation(context, R.anim.live_pk_right_user_layout_enter)
        enterAnimLeft.setAnimationListener(UserEnterAnimListener(firstUserLayout))
        enterAnimRight.setAnimationListener(UserEnterAnimListener(secondUserLayout))
        firstUserLayout.startAnimation(enterAnimLeft)
        secondUserLayout.startAnimation(enterAnimRight)
    }

    /**
     * The callback hides the gift animation when playback finishes; the other callbacks do
     * nothing.
     */
    private fun showGiftLayout() {
        giftSvga.visibility = View.VISIBLE
        giftSvga.startAnimation()
        giftSvga.callback = object : SVGACallback {
            override fun onFinished() {
                giftSvga.visibility = View.GONE
            }

            override fun onPause() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }

            override fun onRepeat() {

            }
        }
    }

    /**
     * The rank dialog needs an Activity context; with any other context nothing is shown.
     */
    private fun showRankDialog(uid: Long){
        if (context is Activity){
            PkTopGiftDialog(context as Activity,uid).show()
        }
    }

    private fun playExitAnimation() {
        val exitAnimLeft = AnimationUtils.loadAnimation(context, R.anim.live_pk_left_user_layout_exit)
        val exitAnimRight = AnimationUtils.loadAnimation(context, R.anim.live_pk_right_user_layout_exit)
        exitAnimLeft.setAnimationListener(UserExitAnimListener(firstUserLayout))
        exitAnimRight.setAnimationListener(UserExitAnimListener(secondUserLayout))
        firstUserLayout.startAnimation(exitAnimLeft)
        secondUserLayout.startAnimation(exitAnimRight)
    }

    /**
     * Always shows the root and progress bar; the props-mode styling applies only when the room is
     * in props mode. The punish dialog opens automatically only for an anchor when punish props
     * are enabled and auto-show is not closed.
     */
    fun showPropsMode() {
        pkRootLayout.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        if (LiveManager.isPropsMode()) {
            countdownLayout.setBackgroundResource(R.drawable.live_pk_countdown_props_mode_bg)
            countdownFlag.visibility = View.GONE
            firstPropsView.visibility = View.VISIBLE
            secondPropsView.visibility = View.VISIBLE
            if (LiveManager.isAnchor() && LiveConfigHolder.isPunishPropsEnabled() && !LiveConfigHolder.isPkAutoShowClosed()) {
                showPkFragment()
            }
        }
    }

    /**
     * Returns early if the punishing tip is already visible, so repeated calls do not re-apply.
     * Otherwise it switches to the plain countdown background, hides both props icons and
     * dismisses an open punish dialog.
     */
    fun showPunishCountdown() {
        if (punishingTipText.visibility == View.VISIBLE) return
        pkRootLayout.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        countdownLayout.visibility = View.VISIBLE
        showPunishingTip()
        roundEndFlag.visibility = View.VISIBLE
        countdownLayout.setBackgroundResource(R.drawable.live_pk_countdown_bg)
        firstPropsView.visibility = View.GONE
        secondPropsView.visibility = View.GONE
        if (pkFragment != null && pkFragment?.isAdded == true) {
            pkFragment?.dismissSafely()
        }
    }

    private fun showTopRank(userId:Long) {
        showRankDialog(userId)
        logEvent("pk_top_rank_show")
    }

    fun showCountdownLayout() {
        countdownLayout.visibility = View.VISIBLE
    }

    /**
     * A null info leaves that slot's name and avatar unchanged; avatars fall back to default_head
     * while loading and on error.
     */
    fun setUserInfo(info1: UserInfo?, info2: UserInfo?) {
        var leftInfo: UserInfo? = null
        var rightInfo: UserInfo? = null
        if (LivePkManager.instance.isPkStreamSwitchOn() && !LivePkManager.instance.isInviter()) {
            leftInfo = info2
            rightInfo = info1
        } else {
            leftInfo = info1
            rightInfo = info2
        }
        if (leftInfo != null) {
            firstNameText.text = leftInfo.nickName
            ImageLoader2.with(context)
                    .load(leftInfo.profile_image)
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .dontAnimate()
                    .into(firstAvatar)
        }
        if (rightInfo != null) {
            secondNameText.text = rightInfo.nickName
            ImageLoader2.with(context)
                    .load(rightInfo.profile_image)
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .dontAnimate()
                    .into(secondAvatar)
        }
    }

    /**
     * Updates the bar and the per-slot flags for every result, but plays the result animation only
     * for the self result or in debug mode. Codes sent to PkResultHelper: 3 for a draw, 1 for a
     * win, 2 for a loss. Example: with the inviter role, winnerId equal to the opponent live id
     * gives the victory animation. The inviter role comes from the live id comparison when the
     * stream switch is on, and from isInviter otherwise.
     */
    fun onPkResult(winnerId: Long, selfScore: Long, otherScore: Long, isDraw: Boolean, isSelfResult: Boolean) {
        if (LivePkManager.instance.isPkStreamSwitchOn() && !LivePkManager.instance.isInviter()) {
            updateScoreBar(otherScore.toInt(), selfScore.toInt(), true, LivePkManager.instance.isInviter())
        } else {
            updateScoreBar(selfScore.toInt(), otherScore.toInt(), true, LivePkManager.instance.isInviter())
        }
        if (isDraw) {
            if (isSelfResult || AppConfig.isDebugMode()) {
                loadAvatarThenShowSvga("live_pk_tie.svga")
                PkResultHelper.onPkResult(3)
            }
            firstVideoView.showDrawFlag()
            secondVideoView.showDrawFlag()
        } else {
            if (winnerId == LivePkManager.instance.getOpponentLiveId()) {
                firstVideoView.showWinnerFlag()
                secondVideoView.showLoseFlag()
            } else {
                firstVideoView.showLoseFlag()
                secondVideoView.showWinnerFlag()
            }
            if (isSelfResult || AppConfig.isDebugMode()) {
                if (LivePkManager.instance.isPkStreamSwitchOn()) {
                    val isInviter = LivePkManager.instance.getSelfLiveId() == LiveManager.getLiveId()
                    if (isInviter && winnerId == LivePkManager.instance.getOpponentLiveId() || !isInviter && winnerId == LivePkManager.instance.getSelfUserId()) {
                        loadAvatarThenShowSvga("live_pk_victory.svga")
                        PkResultHelper.onPkResult(1)
                    } else {
                        loadAvatarThenShowSvga("live_pk_lose.svga")
                        PkResultHelper.onPkResult(2)
                    }
                } else {
                    val isInviter = LivePkManager.instance.isInviter()

                    if (isInviter && winnerId == LivePkManager.instance.getOpponentLiveId() || !isInviter && winnerId == LivePkManager.instance.getSelfUserId()) {
                        loadAvatarThenShowSvga("live_pk_victory.svga")
                        PkResultHelper.onPkResult(1)
                    } else {
                        loadAvatarThenShowSvga("live_pk_lose.svga")
                        PkResultHelper.onPkResult(2)
                    }
                }
            }
        }

    }

    /**
     * The Glide submit().get() call blocks the emitting thread until the creator avatar, rounded
     * and sized 200 x 200, is loaded. A null result falls back to decoding default_head; if that
     * is also null, the error goes to ErrorLogConsumer. Emission is skipped once disposed, and the
     * disposable is tracked so destroy cancels it.
     */
    private fun loadAvatarThenShowSvga(svgaFile: String) {
        val disposable =
                Observable.create(ObservableOnSubscribe<Bitmap> { e ->
                    try {
                        val target = ImageLoader2.with(context).asBitmap().load(LiveManager.getLiveModel()?.creator?.avatar)
                                .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtils.dpToPx(100f)))
                                .submit(200, 200).get()
                        if (!e.isDisposed) {
                            e.onNext(target ?: BitmapFactory.decodeResource(resources, R.drawable.default_head) ?: throw Exception("bitmap is null"))
                            e.onComplete()
                        }
                    } catch (ex: Exception) {
                        if (!e.isDisposed) {
                            e.onError(ex)
                        }
                    }
                })
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(Consumer<Bitmap> {
                            showGiftSvga(svgaFile, it, LiveManager.getCreatorName() ?: "")
                        }, ErrorLogConsumer.instance)
        addDisposable(disposable)
    }

    /**
     * Parses the named SVGA file and puts the avatar and creator name into the animation's dynamic
     * image and text layers, with white bold 45 px text. Parse failures are only logged, and
     * exceptions thrown synchronously by parse are caught and logged.
     */
    private fun showGiftSvga(svgaFile: String, avatarBitmap: Bitmap, toUserName: String) {
        val cache = GiftResources.svgaParser
        try {
            cache.parse(svgaFile, object : SVGAParser.ParseCompletion {

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    dynamicEntity.setDynamicImage(avatarBitmap, "img_171")
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    // 动态显示文本
                    val textPaint = TextPaint()
                    textPaint.textSize = 45f
                    textPaint.isFakeBoldText = true
                    textPaint.setARGB(0xff, 0xff, 0xff, 0xff)
                    textPaint.setShadowLayer(1f, 0f, 1f, Color.parseColor("#FFFFFFFF"))
                    dynamicEntity.setDynamicText(toUserName, textPaint, "img_173")
                    resultSvga.setImageDrawable(drawable)
                    resultSvga.startAnimation()
                    resultSvga.visibility = View.VISIBLE
                }

                override fun onError() {
                    Logger2.e("svga parse error")
                }
            })
        } catch (e: Exception) {
            Logger2.e("live_pk", e.toString())
        }

    }

    fun setCountdownFinishListener(listener: CountdownFinishListener) {
        countdownListener = listener
    }

    /**
     * Single shared consumer that logs subscription errors, so a failed avatar load does not crash
     * the subscriber.
     */
    private class ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Logger2.e("live_pk", t.toString())
        }

        companion object {
            val instance = ErrorLogConsumer()
        }

    }

    interface CountdownFinishListener {
        fun onCountdownFinished()
    }

    /**
     * Sends a show event with the PK value map from LivePkManager.
     */
    private fun logEvent(actionName: String) {
        val values = LivePkManager.instance.getPkValueMap()
        EventLogger.getInstance().show("live_entertainment", actionName, "popular_live", values)
    }

    override fun onProgress(taskId: Long, progress: Float) {
    }

    /**
     * Only a successful download is reported, by posting a success event with the file path on the
     * bus; progress, timeout and failure callbacks do nothing.
     */
    override fun onSuccess(taskId: Long, path: String?) {
        RxBus.instance.post(PropsDownloadEvent(taskId, true, path))
    }

    override fun onTimeout(taskId: Long) {
    }

    /**
     * The punish dialog and its click log are available only after the PK has started.
     */
    private fun checkPunishSticker() {
        if (LivePkManager.instance.isPkStarted()) {
            showPkFragment()
            logPunishSticker()
        }
    }

    /**
     * Showing is posted so the anchor view is laid out first. The bubble is dismissed after 5
     * seconds only if the context is still active and the bubble is still showing.
     */
    private fun showTipDialog(view: View, alignRight: Boolean) {
        val window = MarkerPopupWindow(context)
        view.post { window.showAt(view, if (alignRight) 1 else 2) }
        view.postDelayed({
            if (ActivityUtils.isContextActive(context) && window.isShowing) {
                window.dismiss()
            }
        }, 5 * 1000L)
    }

    /**
     * Requires a valid context that is a FragmentActivity, because the cast below would fail
     * otherwise. Returns without creating a new dialog if one is already added.
     */
    fun showPkFragment() {
        if (ActivityHelper.isContextValid(context)) {
            if (pkFragment != null && pkFragment?.isAdded == true) {
                return
            }
            pkFragment = PunishPropsDialog.newInstance(pkRound, object : PunishPropsDialog.PropsChosenListener {
                override fun onPropsChosen(chosenRound: Int) {
                    pkRound = chosenRound
                }
            })
            pkFragment?.let {
                val fragmentManager = (context as FragmentActivity).supportFragmentManager
                it.showAllowingStateLoss(fragmentManager, PunishPropsDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Adds role 0 for an anchor and 1 for a viewer to the map returned by getPkValueMap before
     * logging the click.
     */
    private fun logPunishSticker() {
        val values = LivePkManager.instance.getPkValueMap()
        values["role"] = if (LiveManager.isAnchor()) 0 else 1
        EventLogger.getInstance().click("live_entertainment", "time_punishsticker", "popular_live", values)
    }

    /**
     * Makes its layout visible as the enter animation starts; the shared enterCount decides when
     * both have finished.
     */
    inner class UserEnterAnimListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            enterCount++
            if (enterCount == 2) {
                postDelayed({
                    playExitAnimation()
                }, 2500L)

            }
        }

        override fun onAnimationStart(animation: Animation?) {
            view.visibility = View.VISIBLE
        }

    }

    /**
     * Hides its layout when the exit animation ends; the shared exitCount decides when the match
     * info can be hidden.
     */
    inner class UserExitAnimListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.GONE
            exitCount++
            if (exitCount == 2) {
                postDelayed({ matchInfoLayout.visibility = View.GONE }, 200L)
            }
        }

        override fun onAnimationStart(animation: Animation?) {

        }
    }

    /**
     * When the props query fails, falls back to the model LivePropsManager holds for the sticker
     * and, if one exists, takes the same store-and-download path as a successful query.
     */
    private class PropsLoadErrorHandler(var item: LivePkAnchorSticker, var owner: LiveRoomPkView) : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(t: Throwable?) {
            val cachedRecord = LivePropsManager.getPropsModel(item)
            cachedRecord?.let {
                owner.setAndDownloadProps(cachedRecord)
            }

        }

    }

    override fun onFailure(taskId: Long, errorMsg: String) {
    }

    /**
     * Stores the record on the manager and downloads only when PropsManager reports the props as
     * not ready; this view is the listener, so a finished download posts PropsDownloadEvent.
     */
    private fun setAndDownloadProps(it: PropsDBModel) {
        LivePkManager.instance.setCachedRecord(it)
        if (!PropsManager.isPropsReady(it)) {
            LivePropsManager.download(it.propsId, this)
        }
    }

    private fun addDisposable(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposable?.let { disposables?.add(it) }
    }

    /**
     * Disposes every tracked subscription once and sets the field to null, so addDisposable starts
     * a new container afterwards.
     */
    private fun disposeSubscriptions() {
        val current = disposables
        current?.let {
            if (!current.isDisposed) {
                current.dispose()
                disposables = null
            }
        }
    }

    /**
     * Loads each sticker icon into the second slot when its uid is the opponent live id, or into
     * the first slot when it is the self user id. For an anchor, a sticker whose uid is the
     * opponent user id is also queried and downloaded. An open dialog receives the list, including
     * a null list.
     */
    fun setPunishPropsData(propsList: List<LivePkAnchorSticker>?) {
        propsList?.forEach {
            if (it.uid == LivePkManager.instance.getOpponentLiveId()) {
                ImageLoader2.with(context).load(it.iconUrl).transform(com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(secondPropsView)
            } else if (it.uid == LivePkManager.instance.getSelfUserId()) {
                ImageLoader2.with(context).load(it.iconUrl).transform(com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(firstPropsView)
            }
            if (it.uid == LivePkManager.instance.getOpponentUserId() && LiveManager.isAnchor()) {
                val disposable = PropsManager.queryProps(it.propsId)
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(Consumer<PropsDBModel> {
                            setAndDownloadProps(it)
                        }, PropsLoadErrorHandler(it, this))
                addDisposable(disposable)
            }
        }
        if (pkFragment != null && pkFragment?.isAdded == true) {
            pkFragment?.bindAnchorStickers(propsList)
        }
    }

    /**
     * Gift seats follow the same slot swap as the scores when the stream switch is on and this
     * side is not the inviter.
     */
    fun setUserList(users: List<LiveUserModel?>?, oppoUserList: List<LiveUserModel?>?) {
        if (LivePkManager.instance.isPkStreamSwitchOn() && !LivePkManager.instance.isInviter()) {
            firstVideoView.setGiftSeats(oppoUserList)
            secondVideoView.setGiftSeats(users)
        } else {
            firstVideoView.setGiftSeats(users)
            secondVideoView.setGiftSeats(oppoUserList)
        }
    }

    fun updateSegmentScore(infoA: LivePkSegmentUserInfo?, infoB: LivePkSegmentUserInfo?,callback: LivePkScoreLayout.UserIdCallback?) {
        scoreLayout.bindSegments(infoA, infoB, callback)
    }

    fun resetTranslation() {
        translationY = 0f
    }

    /**
     * Moves the view up by the layout height plus 28 dp, e.g. a 600 px rect at density 3 gives a
     * translationY of -684 px.
     */
    fun translateOut(duration: Int) {
        translationY = -layoutRect.height().toFloat() - DensityUtils.dpToPx(28f)
    }
}
