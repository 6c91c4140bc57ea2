/*
 * Adapts GiftSendPresenter to a recording detail page. The recipient, work id and source come from
 * the MediaItem given to setPlayer, and with no player they fall back to 0 or null. init injects
 * apiClient and sets up the animation manager and the send callback. A successful send reloads the
 * recording's star, and a failed one goes to ViewCallback.onError. Each played gift is queued on
 * the manager, and while an AnimationListener is set a main-thread check runs every IDLE_CHECK_MS
 * until no animation plays. Then it reports idle once.
 */
package com.lorrenia.quasato.playdetail

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.live.module.gift.manager.GiftPlayManager
import com.lorrenia.live.module.gift.view.GiftBigPlayView
import com.lorrenia.live.module.gift.view.GiftHistoryPlayView
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.gift.GiftSendPresenter
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The gift panel of a recording: gifts go to the recording's singer for this recording. Sent gifts
 * play in the given animation views (each may be absent); after a send the recording's star (its
 * top giver) is read again and handed to the page.
 */
class GiftViewController(
    activity: Activity?,
    private val historyPlayView: GiftHistoryPlayView?,
    realtimePlayView: GiftRealtimePlayView?,
    bigPlayView: GiftBigPlayView?,
    private val viewCallback: ViewCallback?
) : GiftSendPresenter(activity, null) {

    interface ViewCallback {
        fun onError(code: Int, subCode: Int, msg: String)

        fun onDismiss()

        fun onStarSelected(starBean: Recordings.StarBean)
    }

    /** Told when gift animations start playing and when none plays any more. */
    interface AnimationListener {
        fun onAnimationIdle()

        fun onAnimationPlaying()
    }

    interface CloseCallback {
        fun onClose()

        fun onTipClicked()
    }

    /**
     * Set during init by the app component's injector. While it is null, loadStar does nothing.
     */
    @JvmField
    var apiClient: QuasatoApiClient? = null

    private var player: MediaItem? = null
    private var pageName: String? = null
    private var sourceName: String? = null
    private var closeCallback: CloseCallback? = null
    private var animationListener: AnimationListener? = null
    /**
     * The task re-posts itself as long as isAnimating holds, and calls onAnimationIdle once it
     * stops.
     */
    private val idleCheck = Handler(Looper.getMainLooper())
    private val idleCheckTask = object : Runnable {
        override fun run() {
            if (isAnimating) {
                idleCheck.postDelayed(this, IDLE_CHECK_MS)
            } else {
                animationListener?.onAnimationIdle()
            }
        }
    }

    init {
        // Injection happens first, so apiClient is in place before any send can succeed.
        QuasaToApplication.getAppComponent().injectGiftViewController(this)
        giftAnimManager = GiftPlayManager().setRealtimeView(realtimePlayView).setBigPlayView(bigPlayView)
        giftAnimManager?.setEventCallback(this)
        sendCallback = object : GiftSendListener {
            override fun onGiftSendSucceeded() {
                loadStar()
            }

            override fun onGiftSendFailed(giftId: Int, errorCode: Int, errorMessage: String?) {
                // The failed gift's id travels as onError's subCode, and a null message is passed
                // as an empty string.
                viewCallback?.onError(errorCode, giftId, errorMessage ?: "")
            }
        }
    }

    /** The recording that the gifts are for. */
    fun setPlayer(mediaItem: MediaItem?) {
        player = mediaItem
    }

    fun setLogParams(pageName: String?, sourceName: String?) {
        this.pageName = pageName
        this.sourceName = sourceName
    }

    fun setAnimationListener(listener: AnimationListener?) {
        animationListener = listener
    }

    fun setCloseListener(callback: CloseCallback?) {
        closeCallback = callback
    }

    /** Opens the panel (after the sign-in check). */
    fun start() {
        checkLoginAndOpen()
    }

    fun isShowing(): Boolean = isPanelShowing

    private fun loadStar() {
        // Both the recording id and the client are needed, and loading stops quietly without
        // either.
        val recordingId = player?.recordingId ?: return
        val api = apiClient ?: return
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // Failures are ignored, and the page keeps its current star.
        api.fetchStarRankingInfo(recordingId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewCallback?.onStarSelected(it) }, { })
    }

    /**
     * The close callback is told before the view callback.
     */
    override fun onDialogDestroyed() {
        closeCallback?.onClose()
        viewCallback?.onDismiss()
    }

    override fun onTipClicked() {
        super.onTipClicked()
        closeCallback?.onTipClicked()
    }

    override fun logGiftSend(giftId: Int, count: Int, sendType: Int, tag: String?) {
        val params = ArrayMap<String, Any?>()
        params["gift_id"] = giftId
        params["count"] = count
        params["send_type"] = sendType
        // The value is null when no recording is set.
        params["recording_id"] = player?.recordingId
        params["tag"] = tag
        EventLogger.getInstance().logEvent(pageName, "send_gift", sourceName, params)
    }

    override fun playGiftAnimation(giftPlayModel: GiftPlayModel?) {
        giftAnimManager?.enqueue(giftPlayModel)
        // Each new gift restarts the wait. For example, with gifts at 0 ms and 300 ms, the first
        // idle check runs at 800 ms.
        if (animationListener != null) {
            animationListener?.onAnimationPlaying()
            idleCheck.removeCallbacks(idleCheckTask)
            idleCheck.postDelayed(idleCheckTask, IDLE_CHECK_MS)
        }
    }

    override fun release() {
        super.release()
        // The pending check is dropped so that no idle callback arrives after release.
        idleCheck.removeCallbacks(idleCheckTask)
        historyPlayView?.clear()
    }

    override fun page(): Int = 0

    override fun isFullScreen(): Boolean = false

    /**
     * A missing or non-numeric user id gives 0.
     */
    override fun getToUserId(): Long = player?.userId?.toLongOrNull() ?: 0L

    override fun getToUser(): UserModel? = player?.recordings?.user

    override fun getToSubUserId(): Long = 0L

    override fun getWorkId(): String? = player?.recordingId

    override fun getSingingId(): Long = 0L

    override fun getGiftScene(): Int = 0

    override fun getPageSource(): String? = sourceName

    override fun getRoomType(): Int = 0

    /**
     * The experience card targets the same user as the gift.
     */
    override fun getExpCardTargetId(): Long = toUserId

    override fun getSourceId(): String? = player?.recordingId

    companion object {
        /** How often a playing animation is checked for its end. */
        private const val IDLE_CHECK_MS = 500L
    }
}
