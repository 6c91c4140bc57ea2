/*
 * Bottom action bar for a playback detail screen, with share, like, gift, comment, sing and
 * favorite controls for either a recording (MediaItem) or a picture (PictureDetailModel), with the
 * layout picked by bottomBarType. The constructor inflates the layout and wires each click so the
 * optional listener can intercept it first. It also subscribes to four RxBus event types that keep
 * comment visibility, comment count and the favorite icon in step with changes made elsewhere. The
 * owner sets the type before passing data through setMediaSrcEntity or setPictureDetailModel,
 * because those refresh views from the type current at that moment. releaseResources ends the
 * bar's subscriptions, requests and timers.
 */
package com.lorrenia.quasato.playdetail.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.input.model.CommentEvent
import com.lorrenia.quasato.comment.input.model.CommentStatusEvent
import com.lorrenia.quasato.comment.input.model.RecordingInputEvent
import com.lorrenia.quasato.comment.input.model.PictureCommentEvent
import com.lorrenia.quasato.comment.input.model.PictureInputEvent
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.event.EntryEvent
import com.lorrenia.quasato.lofter.detail.holder.ValueBox
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel
import com.lorrenia.quasato.picture.favoritePicture
import com.lorrenia.quasato.picture.unfavoritePicture
import com.lorrenia.quasato.picture.PictureCommentStatusEvent
import com.lorrenia.quasato.picture.PictureFavoriteEvent
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playdetail.GiftViewController
import com.lorrenia.quasato.playdetail.event.PlayDetailEvent
import com.lorrenia.quasato.share.PictureShareManager
import com.lorrenia.quasato.share.ShareHelper
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.view.animView.CommentViewControl
import com.lorrenia.quasato.view.animView.HeartView
import com.lorrenia.quasato.view.animView.LikeShareAction
import io.reactivex.disposables.Disposable

/**
 * The context must be an Activity, because the init block casts it. The share and logging paths
 * also cast it to FragmentActivity and LogSource, so a context lacking either fails on those paths
 * with a ClassCastException.
 */
class PlayDetailBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mShareView: View by bindView(R.id.player_act_share)
    private val heartView: HeartView by bindView(R.id.player_act_like)
    private val giftTipsView: View by bindView(R.id.player_act_gift_image_tips)
    private val giftView: View by bindView(R.id.player_act_gift)
    private val giftIv: ImageView by bindView(R.id.player_act_gift_image)
    private val commentIv: ImageView by bindView(R.id.player_act_start_comment_iv)
    private val commentLayout: ViewGroup by bindView(R.id.player_act_start_comment)
    private val commentText: TextView by bindView(R.id.player_act_start_comment_text)
    private val singBt: Button by bindView(R.id.player_act_sing)
    private val favView: ImageView by bindView(R.id.player_act_fav)

    /**
     * Read only by showShareTips, which skips the share bubble while this controller reports it is
     * showing.
     */
    var giftViewController: GiftViewController? = null
    /**
     * The recording shown when bottomBarType is 0 or 2. It is also matched against
     * CommentStatusEvent recording ids.
     */
    private var mediaSource: MediaItem? = null
    /**
     * The picture shown when bottomBarType is 1. Entry, comment status and favorite events are
     * matched against its pictureModel id, and those handlers change its counts and flags in
     * place.
     */
    private var pictureDetailModel: PictureDetailModel? = null

    /**
     * The share bubble currently on screen. It is null once the bubble's timed dismiss runs or
     * after release.
     */
    private var popupWindow: PopupWindow? = null
    private var listener: PlayDetailBarListener? = null
    // 1 shows a picture, 0 and 2 show a recording
    private var bottomBarType = 0

    /**
     * Both favorite subscribers are kept so releaseResources can dispose a request still in
     * flight.
     */
    private var favoriteRequest: ApiSubscriber<EmptyResponse>? = null
    private var unfavoriteRequest: ApiSubscriber<EmptyResponse>? = null
    private var commentStatusSubscription: Disposable? = null
    private var eventSubscription: Disposable? = null
    private var entrySubscription: Disposable? = null
    private var giftSubscription: Disposable? = null
    private var heartAnimController: LikeShareAction? = null
    var commentViewControl: CommentViewControl? = null
        private set
    /**
     * One-shot gate for the share bubble: showShareTips clears it after showing, so only one
     * bubble appears until setIsPopEnable(true) re-arms it.
     */
    private var popupEnabled: Boolean = true
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view. It drives
     * the bubble's five-second auto-dismiss.
     */
    private var handler: Handler? = Handler()


    /**
     * Passed to the like action on each tap. It stays empty until setCurrentPageName is called.
     */
    private var currentPageName: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_player_detail_activity_control, this, true)
        // heartView must also implement LikeShareAction.LikeState for this cast. Only a synced
        // like in the on state matters here: it may trigger the share bubble.
        heartAnimController = LikeShareAction(heartView as LikeShareAction.LikeState, object : LikeShareAction.LikeCallback {
            override fun onLikeChanged(likeState: Boolean) {

            }

            override fun onLikeSynced(currentLikeState: Boolean) {
                if (currentLikeState) {
                    showTipsIfNeeded()
                }
            }

            override fun onLikeRevert(origin: Boolean) {

            }

        })
        commentViewControl = CommentViewControl(context as Activity, commentLayout, commentText)
        // Each bus subscription is kept in its own field so releaseResources can dispose it.
        // Without that, the lambdas keep this view reachable after the screen is gone.
        commentStatusSubscription = RxBus.getInstance().toObservable(CommentStatusEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { onCommentStatus(it) }
        eventSubscription = RxBus.getInstance().toObservable(PictureCommentStatusEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { onPictureCommentStatus(it) }
        entrySubscription = RxBus.getInstance().toObservable(EntryEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { onEntryEvent(it) }
        // Listens for PictureFavoriteEvent so that a favorite change made anywhere updates this
        // bar's icon and model flag.
        giftSubscription = RxBus.getInstance().toObservable(PictureFavoriteEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe { onPictureFavorite(it) }
        // The `!= true` test lets the built-in action run when there is no listener or when it
        // returns false. The like, gift, comment and favorite buttons follow the same pattern.
        mShareView.setOnClickListener { v ->
            if (listener?.shouldInterceptShare() != true) {
                share()
            }
        }
        heartView.setOnClickListener { v ->
            if (listener?.shouldInterceptLike() != true) {
                updateHeartAnimation()
            }
        }
        giftView.setOnClickListener { v ->
            if (listener?.shouldInterceptGift() != true) {
                showGift()
            }
        }
        commentLayout.setOnClickListener { v ->
            if (listener?.shouldInterceptComment() != true) {
                showComment()
            }
        }
        // The sing button has no built-in action here. The tap is forwarded only, and nothing
        // happens without a listener.
        singBt.setOnClickListener {
            listener?.onSingClicked()
        }
        favView.setOnClickListener {
            if (listener?.shouldInterceptFav() != true) {
                loadFavoriteState()
            }
        }
        // The gift tip stays visible until the user has tapped the gift button once, because
        // showGift sets this preference.
        if (!UserPreferences.hasPlayDetailButtonClick) {
            giftTipsView.visibility = View.VISIBLE
        }

    }

    /**
     * Enlarges the sing button's tap area by 5dp on every side through a TouchDelegate on this
     * layout. It runs after each layout because the button's hit rect can move.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val touchArea = Rect()
        singBt.getHitRect(touchArea)
        // Example: a hit rect of (100,20,300,80) with 5dp equal to 10px becomes (90,10,310,90).
        DensityUtils.dp2px(5f).let {
            touchArea.top -= it
            touchArea.bottom += it
            touchArea.left -= it
            touchArea.right += it
        }
        touchDelegate = TouchDelegate(touchArea, singBt)

    }

    /**
     * Sends the opposite of the current state: a favored picture is unfavorited, otherwise it is
     * favorited. A missing model reads as not favored, but requestFavorite then stops because
     * there is no id.
     */
    private fun loadFavoriteState() {
        val isFavor = pictureDetailModel?.pictureModel?.isFavored ?: false
        requestFavorite(isFavor)
    }

    /**
     * Does nothing without a picture id. The same params map is captured by the callbacks, which
     * add "result" before logging, so the success and failure logs carry the image id plus the
     * outcome.
     */
    private fun requestFavorite(isFavored: Boolean) {
        val pictureId = pictureDetailModel?.pictureModel?.id
        if (pictureId != null) {
            val params = HashMap<String, Any>()
            params["image_id"] = pictureId
            if (isFavored) {
                unfavoriteRequest = object : ApiSubscriber<EmptyResponse>() {
                    // On success, only a toast and a log entry are produced here. Within this
                    // class, the model's isFavored flag changes only through onPictureFavorite.
                    override fun onData(response: EmptyResponse?) {
                        CommonUtils.showToast(R.string.un_favorite_success)
                        params["result"] = "success"
                        EventLogger.getInstance().log((context as LogSource).currentPageName, "unfavorite", (context as LogSource).sourceName, params)
                    }

                    // On an API error, the filled favorite icon is restored. For the codes 201004
                    // and 201003, the server's message is shown as-is; other codes get the generic
                    // failure string.
                    override fun showError(code: Int, message: String) {
                        favView.setImageResource(R.drawable.icon_playdetail_fav)
                        Logger2.log("postFavorite onApiError code $code message $message")
                        when (code) {
                            201004, 201003 -> CommonUtils.showToast(message)
                            else -> CommonUtils.showToast(R.string.un_favorite_failed)
                        }
                        params["result"] = "failed"
                        EventLogger.getInstance().log((context as LogSource).currentPageName, "unfavorite", (context as LogSource).sourceName, params)
                    }

                    // Network failures show a toast but write no event log entry.
                    override fun onNetworkError() {
                        Logger2.log("postFavorite onNetError")
                        CommonUtils.showToast(R.string.un_favorite_failed)
                    }

                    override fun onFinish() {}
                }
                unfavoriteRequest?.let {
                    unfavoritePicture(pictureId)
                            .compose(RxCache.passThroughTransformer())
                            .subscribe(it)
                }
            } else {

                // Mirrors the unfavorite subscriber, but uses the favorite strings, the "favorite"
                // log event, and the gray icon on error.
                favoriteRequest = object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(response: EmptyResponse?) {
                        CommonUtils.showToast(R.string.favorite_success)
                        params["result"] = "success"
                        EventLogger.getInstance().log((context as LogSource).currentPageName, "favorite", (context as LogSource).sourceName, params)
                    }

                    override fun showError(code: Int, message: String) {
                        favView.setImageResource(R.drawable.icon_playdetail_fav_gray)
                        Logger2.log("postFavorite onApiError code $code message $message")
                        when (code) {
                            201004, 201003 -> CommonUtils.showToast(message)
                            else -> CommonUtils.showToast(R.string.favorite_failed)
                        }
                        params["result"] = "failed"
                        EventLogger.getInstance().log((context as LogSource).currentPageName, "favorite", (context as LogSource).sourceName, params)
                    }

                    override fun onNetworkError() {
                        Logger2.log("postFavorite onNetError")
                        CommonUtils.showToast(R.string.favorite_failed)
                    }

                    override fun onFinish() {}
                }
                favoriteRequest?.let {
                    favoritePicture(pictureId)
                            .compose(RxCache.passThroughTransformer())
                            .subscribe(it)
                }
            }
        }
    }

    /**
     * The picture id is compared with the event's url. A count of 1 adds a comment and 2
     * removes one, and any other count is ignored.
     */
    private fun onEntryEvent(event: EntryEvent) {
        if (pictureDetailModel != null && pictureDetailModel?.pictureModel?.id == event.url) {
            if (event.count == 1) {
                val commentCount = (pictureDetailModel?.pictureModel?.commentCount ?: 0) + 1
                pictureDetailModel?.pictureModel?.commentCount = commentCount
                commentViewControl?.updateCount(commentCount)

            } else if (event.count == 2) {
                // Removal is clamped at zero. For example, a count of 0 followed by a removal
                // gives -1, which is stored as 0.
                var commentCount = (pictureDetailModel?.pictureModel?.commentCount ?: 0) - 1
                if (commentCount < 0) {
                    commentCount = 0
                }
                pictureDetailModel?.pictureModel?.commentCount = commentCount
                commentViewControl?.updateCount(commentCount)
            }
        }
    }

    /**
     * Status 1 hides the comment entry and any other status shows it. It only acts when the event
     * id matches the current picture.
     */
    private fun onPictureCommentStatus(event: PictureCommentStatusEvent) {
        if (pictureDetailModel != null && pictureDetailModel?.pictureModel?.id == event.id) {
            if (event.status == 1) {
                commentLayout.visibility = View.GONE
            } else {
                commentLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The icon and the model's isFavored flag move together. Later taps read this flag to decide
     * between favorite and unfavorite.
     */
    private fun onPictureFavorite(event: PictureFavoriteEvent) {
        if (pictureDetailModel != null && pictureDetailModel?.pictureModel?.id == event.imageId) {
            if (event.favorite) {
                favView.setImageResource(R.drawable.icon_playdetail_fav)
                pictureDetailModel?.pictureModel?.isFavored = true
            } else {
                favView.setImageResource(R.drawable.icon_playdetail_fav_gray)
                pictureDetailModel?.pictureModel?.isFavored = false
            }
        }
    }

    /**
     * Works like onPictureCommentStatus, but matches on the current recording id and reads
     * commentStatus.
     */
    private fun onCommentStatus(event: CommentStatusEvent) {
        if (mediaSource != null && mediaSource?.getRecordingId() == event.recordingId) {
            if (event.commentStatus == 1) {
                commentLayout.visibility = View.GONE
            } else {
                commentLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Does nothing if the matching model is missing or its comments are closed. Type values other
     * than 0, 1 and 2 also do nothing.
     */
    fun showComment() {
        when (bottomBarType) {
            0, 2 -> {
                mediaSource?.let { source ->
                    if (source.isCommentOpen() == true) {
                        // PlayDetailEvent is posted sticky, so a subscriber that registers later
                        // still receives it. The comment and input events that follow are posted
                        // normally.
                        RxBus.getInstance().postSticky(PlayDetailEvent(1))
                        RxBus.getInstance().post(CommentEvent(source.getRecordingId()))
                        RxBus.getInstance().post(RecordingInputEvent(source))
                    }
                }
            }
            1 -> {
                pictureDetailModel?.let {
                    if (it.pictureModel?.isCommentOpen() == true) {
                        // The picture path posts ValueBox(1) as a normal event rather than a
                        // sticky one.
                        RxBus.getInstance().post(ValueBox(1))
                        RxBus.getInstance().post(PictureCommentEvent(it.pictureModel?.id))
                        RxBus.getInstance().post(PictureInputEvent(it))
                    }
                }

            }

        }
    }

    /**
     * Stops with a toast when there is no network. Otherwise it branches on the bar type and then
     * on whether WhatsApp is installed.
     */
    private fun share() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CommonUtils.showToast(R.string.network_error_tips)
            return
        }
        when (bottomBarType) {
            0, 2 -> {
                // Skipped entirely if there is no recording or the context is already destroyed.
                if (mediaSource != null && !ActivityHelper.checker.isContextDestroyed(context)) {
                    if (ScreenUtils2.isAppInstalled("com.whatsapp")) {
                        val params = ShareHelper2.buildPlayerShareParams(mediaSource!!)
                        ShareHelper4.shareToWhatsapp(context as Activity, params)
                    } else {
                        val activity = context as FragmentActivity
                        if (mediaSource != null && ActivityUtils.isActivityActive(activity)) {
                            val params = ShareHelper2.buildPlayerShareParams(mediaSource!!)
                            // The boolean arguments are computed at call time. The first is true
                            // when the recording's owner is the signed-in user. The second is true
                            // when is_public is not true, which includes when it is null.
                            ShareHelper4.showRecordingShare(
                                    (context as FragmentActivity).supportFragmentManager,
                                    null,
                                    mediaSource?.getUserId() == UserManager.getUserId(),
                                    mediaSource?.getRecording()?.is_public != true,
                                    (context as LogSource).currentPageName,
                                    false,
                                    0,
                                    params,
                                    mediaSource?.getRecordings()?.recording,
                                    PlayDataManager.takeTrendLog()
                            )
                        }
                    }
                    // Logged for both the WhatsApp branch and the share-sheet branch, after either
                    // has been started.
                    ShareTracker.logWhatsappClick(mediaSource?.getRecordingId())
                }
            }
            1 -> {
                pictureDetailModel?.let { detailModel ->
                    if (!ActivityHelper.checker.isContextDestroyed(context)) {
                        detailModel.pictureModel?.let { pictureModel ->
                            //shared whatsapp
                            if (ScreenUtils2.isAppInstalled("com.whatsapp")) {
                                val params = PictureShareManager.buildShareParams(pictureModel, detailModel.user)
                                val activity = context as FragmentActivity
                                // A non-cancelable loading dialog covers the fetch of share info.
                                // The callback dismisses it and shares whenever the activity is
                                // still active, without reading the success flag.
                                val dialog = LoadingDialog(activity)
                                dialog.setCancelable(false)
                                dialog.show()
                                // The picture id must be non-null here, or the `!!` throws.
                                PictureShareManager.fetchShareInfo(
                                        pictureDetailModel?.pictureModel?.id!!,
                                        object : PictureShareManager.ShareCallback {
                                            override fun onResult(success: Boolean) {
                                                dialog.dismiss()
                                                if (ActivityUtils.isActivityActive(activity)) {
                                                    ShareHelper4.shareToWhatsappDirect(context as Activity, params)
                                                }
                                            }
                                        })
                                // Each category id is followed by a comma. For example, ids 3 and
                                // 7 give "3,7,".
                                val ids = pictureModel.categories.joinToString(separator = "", transform = { "${it.id}," })
                                ShareTracker.logWhatsappImageClick(pictureDetailModel?.pictureModel?.id, ids)
                            } else {
                                val params = PictureShareManager.buildShareParams(pictureModel, detailModel.user)
                                val activity = context as FragmentActivity
                                val dialog = LoadingDialog(activity)
                                dialog.setCancelable(false)
                                dialog.show()
                                PictureShareManager.fetchShareInfo(
                                        pictureDetailModel?.pictureModel?.id!!,
                                        object : PictureShareManager.ShareCallback {
                                            override fun onResult(success: Boolean) {
                                                dialog.dismiss()
                                                if (ActivityUtils.isActivityActive(activity) && pictureDetailModel != null) {
                                                    val isMine = pictureDetailModel?.user?.userID == UserManager.getUserId()
                                                    // True when the picture is not public or its
                                                    // isPublic flag is null.
                                                    val isPublish = !(pictureDetailModel?.pictureModel?.isPublic
                                                            ?: false)
                                                    ShareHelper4.showPictureShare(
                                                            activity.supportFragmentManager,
                                                            isMine,
                                                            isPublish,
                                                            (activity as LogSource).currentPageName,
                                                            false,
                                                            params,
                                                            pictureDetailModel?.pictureModel
                                                    )
                                                    // Logged only once the panel has actually been shown
                                                    // from the callback.
                                                    ShareTracker.logFunctionPanelClick(pictureDetailModel?.pictureModel?.id)
                                                }
                                            }
                                        })

                                // Logged as soon as the fetch starts, before the callback runs, so
                                // it counts taps even if the panel never appears.
                                ShareTracker.logShareButtonClick(pictureDetailModel?.pictureModel?.id)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts only for recording types. It hides the tip at once, but sets the preferences and logs
     * only when a recording is present. Opening the gift UI itself is left to the listener's
     * onPrepareGift.
     */
    fun showGift() {
        if (bottomBarType == 0 || bottomBarType == 2) {
            giftTipsView.visibility = View.INVISIBLE
            mediaSource?.let {
                UserPreferences.hasPlayDetailGiftGuide = true
                UserPreferences.hasPlayDetailButtonClick = true
                trackGiftClick()
            }
        }
    }


    /**
     * Hands the current recording or picture model to the like action, together with the page name
     * and the StateManager state value. The result comes back through the LikeCallback set up in
     * init.
     */
    private fun updateHeartAnimation() {
        when (bottomBarType) {
            0, 2 -> {
                heartAnimController?.share(mediaSource?.getRecordings()?.recording, currentPageName,
                        StateManager.getInstance().stateValue)
            }
            1 -> {
                heartAnimController?.share(pictureDetailModel?.pictureModel, currentPageName,
                        StateManager.getInstance().stateValue)

            }
        }
    }

    /**
     * Type 2 never shows the share bubble. The other types show it only when shouldShowTips
     * allows.
     */
    private fun showTipsIfNeeded() {
        if (bottomBarType != 2) {
            if (shouldShowTips()) {
                showShareTips()
            }
        }
    }


    /**
     * Calls onPrepareGift before logging. isEntries comes from contest.is_voting and
     * isPollingperiod from a non-empty promotion_id. The page name is passed as both the page and
     * the source argument.
     */
    private fun trackGiftClick() {
        listener?.onPrepareGift()
        val mediaType = mediaSource?.getRecordings()?.recording?.media_type
        val isVoting = mediaSource?.getRecordings()?.contest?.is_voting == true
        val isPromotion = !TextUtils.isEmpty(mediaSource?.getRecordings()?.contest?.promotion_id)
        val params = HashMap<String, Any?>().apply {
            put("recording_id", mediaSource?.getRecordingId())
            put("mediaType", mediaType)
            put("index", 0)
            put("isEntries", (if (isVoting) 1 else 0))
            put("isPollingperiod", (if (isPromotion) 1 else 0))
            put("userid", UserManager.getUserId())
        }
        EventLogger.getInstance().log((context as LogSource).currentPageName, "gift_btn", (context as LogSource).currentPageName, params)
    }

    /**
     * Allows at most three bubbles in total, spaced more than 24 hours (86,400,000 ms) apart. For
     * example, a count of 2 with the last bubble 25 hours ago returns true, while a count of 3
     * always returns false.
     */
    private fun shouldShowTips(): Boolean {
        val count = UserPreferences.playDetailShareBubbleTipCount
        if (count < 3) {
            val lastTime = UserPreferences.playDetailShareBubbleTipTime
            if (System.currentTimeMillis() - lastTime > 24L * 60L * 60L * 1000L) {
                return true
            }
        }
        return false
    }

    /**
     * Shows the comment entry only when the model for the current type reports comments open. A
     * missing model hides it.
     */
    private fun updateCommentVisibility() {
        when (bottomBarType) {
            0, 2 -> {
                if (mediaSource?.isCommentOpen() == true) {
                    commentLayout.visibility = View.VISIBLE
                } else {

                    commentLayout.visibility = View.GONE
                }
            }
            1 -> {
                if (pictureDetailModel?.pictureModel?.isCommentOpen() == true) {
                    commentLayout.visibility = View.VISIBLE
                } else {

                    commentLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The heart is set straight from the model's liked flag, so a new model never shows the
     * previous item's state.
     */
    private fun updateHeartView() {
        when (bottomBarType) {
            0, 2 -> {
                if (mediaSource?.isLiked() == true) {
                    heartView.setState(HeartView.HeartViewState.LIKE, false)
                } else {
                    heartView.setState(HeartView.HeartViewState.UNLIKE, false)
                }
            }
            1 -> {
                if (pictureDetailModel?.pictureModel?.isLiked == true) {
                    heartView.setState(HeartView.HeartViewState.LIKE, false)
                } else {

                    heartView.setState(HeartView.HeartViewState.UNLIKE, false)
                }
            }
        }
    }

    /**
     * Recording types show the sing button, labelled join for collab invites, and hide favorite.
     * The picture type does the reverse and tints the favorite icon from isFavored.
     */
    private fun updateSingAndFav() {
        when (bottomBarType) {
            0, 2 -> {
                singBt.visibility = View.VISIBLE
                favView.visibility = View.GONE
                if (mediaSource?.getRecordings()?.recording?.isCollabInvite() == true) {
                    singBt.setText(R.string.join)
                } else {
                    singBt.setText(R.string.SING)
                }
            }
            1 -> {
                singBt.visibility = View.GONE
                favView.visibility = View.VISIBLE
                if (pictureDetailModel?.pictureModel?.isFavored == true) {
                    favView.setImageResource(R.drawable.icon_playdetail_fav)
                } else {
                    favView.setImageResource(R.drawable.icon_playdetail_fav_gray)

                }
            }
        }
    }

    fun setGiftTipsVisibility(visibility: Int) {
        giftTipsView.visibility = visibility
    }

    fun setEnableShowNum(enable: Boolean) {
        commentViewControl?.setShowNum(enable)
    }

    fun setIsPopEnable(enable: Boolean) {
        this.popupEnabled = enable
    }

    /**
     * Refreshes comment, heart and sing or favorite views from the current type, then makes the
     * bar visible. Gift visibility is not refreshed here.
     */
    fun setMediaSrcEntity(mediaSource: MediaItem?) {
        this.mediaSource = mediaSource
        updateCommentVisibility()
        updateHeartView()
        updateSingAndFav()
        visibility = View.VISIBLE
    }

    fun setCurrentPageName(currentPageName: String) {
        this.currentPageName = currentPageName
    }

    /**
     * Same as setMediaSrcEntity, but also refreshes gift visibility.
     */
    fun setPictureDetailModel(pictureDetailModel: PictureDetailModel?) {
        this.pictureDetailModel = pictureDetailModel
        updateCommentVisibility()
        updateHeartView()
        updateSingAndFav()
        updateGiftView()
        visibility = View.VISIBLE
    }

    private fun updateGiftView() {
        when (bottomBarType) {
            0, 2 -> {
                giftView.visibility = View.VISIBLE
            }
            1 -> {
                giftView.visibility = View.GONE

            }

        }
    }

    /**
     * Only stores the type. The views change on the next call to setMediaSrcEntity or
     * setPictureDetailModel.
     */
    fun setBottomBarType(type: Int) {
        bottomBarType = type
    }

    /**
     * Returns early while the gift view is showing, when the gate is closed, or when a bubble is
     * already up. Each bubble shown adds one to the stored count and stores the time, which
     * shouldShowTips then reads.
     */
    fun showShareTips() {
        if (giftViewController != null && giftViewController?.isShowing() == true) {
            return
        }
        if (this.popupEnabled && (popupWindow == null || !popupWindow!!.isShowing)) {
            this.popupEnabled = false

            val descView = LayoutInflater.from(context).inflate(R.layout.view_share_tips, null)

            popupWindow = PopupWindow(descView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow?.animationStyle = R.style.CollabPopupAnimation
            // A negative offset lifts the bubble above the bar. For example, a bar 150px tall with
            // 90dp equal to 270px gives -420px.
            val marginTop = -(height + ResourceUtils.dp2px(90f))
            popupWindow?.showAsDropDown(this, 0, marginTop)
            // Auto-dismisses after 5000 ms. Once release has set the handler to null, no dismiss
            // is scheduled.
            handler?.postDelayed(object : Runnable {
                override fun run() {
                    if (popupWindow != null) {
                        popupWindow?.dismiss()
                        popupWindow = null
                    }
                }
            }, 5000)
            val count = UserPreferences.playDetailShareBubbleTipCount
            UserPreferences.playDetailShareBubbleTipCount = count + 1
            UserPreferences.playDetailShareBubbleTipTime = System.currentTimeMillis()
        }
    }


    /**
     * Only one listener is kept, and setting a new one replaces the previous one.
     */
    fun setPlayDetailBottomBarClickListener(listener: PlayDetailBarListener) {
        this.listener = listener
    }

    /**
     * The owner must call this when the bar goes away. It ends the four bus subscriptions, cancels
     * any favorite request in flight and closes the share bubble.
     */
    fun releaseResources() {
        // After this, setEnableShowNum and like taps do nothing, because both controllers are
        // null.
        commentViewControl?.release()
        commentViewControl = null
        heartAnimController?.release()
        heartAnimController = null
        unfavoriteRequest?.dispose()
        favoriteRequest?.dispose()
        commentStatusSubscription?.dispose()
        eventSubscription?.dispose()
        entrySubscription?.dispose()
        giftSubscription?.dispose()
        // The bubble is closed here, and callbacks are removed before the handler is cleared.
        popupWindow?.dismiss()
        popupWindow = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Returning true from a shouldIntercept method suppresses that button's built-in action.
     * onSingClicked receives every sing tap, and onPrepareGift runs at the start of gift tracking.
     */
    interface PlayDetailBarListener {
        fun shouldInterceptShare(): Boolean
        fun shouldInterceptLike(): Boolean
        fun shouldInterceptGift(): Boolean
        fun shouldInterceptFav(): Boolean
        fun shouldInterceptComment(): Boolean

        fun onSingClicked()
        fun onPrepareGift()

    }

    companion object

}
