/*
 * Adds stream-status display, engine pause and resume, and error-code handling to a live room
 * presenter. An engine error code enters handleErrorCode, which hands 200–299 to onFpsChanged and
 * 400–499 to onBitrateChanged and deals with the rest itself. Each path sends the code through
 * reportLiveError under a fixed report id, then either calls the subclass's showErrorMessage,
 * shows a toast, or, for a broadcaster in the fps and bitrate paths, asks to republish on the
 * "kax" engine. The result of isLiving() picks both the message text and the outcome. The status
 * view only responds after setVideoStatusView has been called.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.lorrenia.log.AppLogger
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.livelib.R
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.sdk.LiveEngineSwitchHelper
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserPreferences
import java.util.Locale

abstract class BaseLiveRoomController(activity: Activity, callback: LiveRoomCallback) : LiveRoomPresenter(activity, callback) {

    /**
     * Null until setVideoStatusView is called; while it is null, onUrlReady and
     * setVideoStatusVisibility do nothing.
     */
    private var videoStatusView: View? = null

    /**
     * Stores the view and, if a live model is already known, paints the background for its
     * stream_type at once; with no model the view keeps its current background.
     */
    fun setVideoStatusView(videoStatusView: View) {
        this.videoStatusView = videoStatusView
        if (getLiveModel() != null) {
            val model = getLiveModel()!!
            val streamType = model.stream_type
            onUrlReady(streamType)
        }
    }

    /**
     * Matches stream_type exactly and case-sensitively through TextUtils.equals; "Zego", null or
     * any unlisted type keeps the kax drawable chosen as the default on the first line.
     */
    private fun onUrlReady(streamType: String) {
        videoStatusView?.let {
            var background = R.drawable.shape_live_kax_video_state_connecting
            if (TextUtils.equals("kax", streamType)) {
                background = R.drawable.shape_live_kax_video_state_connecting
            } else if (TextUtils.equals("3T", streamType)) {
                background = R.drawable.shape_live_ttt_video_state_connecting
            } else if (TextUtils.equals("zorro", streamType)) {
                background = R.drawable.shape_live_zorro_video_state_connecting
            } else if (TextUtils.equals("zego", streamType)) {
                background = R.drawable.shape_live_zego_video_state_connecting
            } else if (TextUtils.equals("zego_hybrid", streamType)) {
                background = R.drawable.shape_live_zego_hybrid_video_state_connecting
            }
            it.setBackgroundResource(background)
        }
    }

    /**
     * Takes a View visibility constant; does nothing before setVideoStatusView has supplied a
     * view.
     */
    protected fun setVideoStatusVisibility(visibility: Int) {
        videoStatusView?.visibility = visibility
    }

    /**
     * Does nothing when there is no room SDK engine. The screen may turn off again before recording
     * and video are stopped.
     */
    fun stopStreaming() {
        val engine = getLiveRoomSdk()
        engine?.let {
            DeviceUtils.applyWindowFlags(activity?.window, false)
            engine.stopRecording()
            engine.setVideoEnabled(false)
            engine.onPause()
        }
    }

    /**
     * Restarts the same three engine calls that stopStreaming turns off, but does not touch the
     * window flags that stopStreaming changes.
     */
    fun resumeStreaming() {
        val engine = getLiveRoomSdk()
        engine?.let {
            engine.startRecording()
            engine.setVideoEnabled(true)
            engine.onResume()
        }
    }

    /**
     * Routes one engine error code. For example, 204 goes to onFpsChanged and 415 to
     * onBitrateChanged, and both return here. For 306 the code is reported under "104009006"; a
     * viewer then gets only a toast, while a broadcaster gets showErrorMessage. A code outside
     * every branch, such as 500, is not reported but still reaches the display step at the end.
     */
    protected fun handleErrorCode(errCode: Int) {
        var errorMessage: String
        // when set, a viewer only gets a toast instead of the error screen
        var isToEnd = false
        Logger2.error(tag, "onNotifyError:$errCode")
        AppLogger.log(tag, "onNotifyError:$errCode")
        if (errCode in 200..299) {
            onFpsChanged(errCode)
            return
        }

        if (errCode in 400..499) {
            onBitrateChanged(errCode)
            return
        }

        // Runs for every code that was not handed to the fps or bitrate handlers, before any
        // report is made.
        Logger2.debug(tag, LivePkManager.instance.getPkStatus())
        // The default text depends on the role; only codes 113 (for a broadcaster) and 114 replace
        // it.
        errorMessage = if (isLiving()) ResourceUtils.getString(R.string.broadcaster_notice_wrong) else ResourceUtils.getString(R.string.live_notice_unknown_error_to_viewer)

        when (errCode) {
            100 -> reportLiveError("104004001", errCode.toString())
            101 -> reportLiveError("104004002", errCode.toString())
            102 -> reportLiveError("104004003", errCode.toString())
            103 -> reportLiveError("104004004", errCode.toString())
            // For a broadcaster, 104 is passed to sendLiveEndMessage and the method returns
            // without showing an error; a viewer falls through to the display step.
            104 -> {
                reportLiveError("104004005", errCode.toString())
                if (isLiving()) {
                    sendLiveEndMessage(10050000, errCode)
                    return
                }
            }
            105 -> reportLiveError("104004006", errCode.toString())
            106 -> reportLiveError("104004007", errCode.toString())
            107 -> reportLiveError("104004008", errCode.toString())
            108 -> reportLiveError("104004009", errCode.toString())
            109 -> reportLiveError("104004010", errCode.toString())
            110 -> reportLiveError("104004011", errCode.toString())
            111 -> reportLiveError("104004012", errCode.toString())
            112 -> reportLiveError("104004013", errCode.toString())
            113 -> {
                if (isLiving()) {
                    errorMessage = ResourceUtils.getString(R.string.live_notice_unknown_error)
                }
                reportLiveError("104004014", errCode.toString())
            }
            114 -> {
                errorMessage = ResourceUtils.getString(R.string.videocall_notice_wrong_by_broadcaster)
                reportLiveError("104004015", errCode.toString())
            }
            // Codes 115–117 give a broadcaster a toast such as "<text> (code:116)" and then
            // return. A viewer returns early only when LiveManager.shouldHideViewerError() is
            // true; otherwise the viewer reaches showErrorMessage.
            115 -> {
                reportLiveError("104001017", errCode.toString())
                if (showErrorWithCode(errorMessage, errCode)) return
            }
            116 -> {
                reportLiveError("104001018", errCode.toString())
                if (showErrorWithCode(errorMessage, errCode)) return
            }
            117 -> {
                reportLiveError("104001019", errCode.toString())
                if (showErrorWithCode(errorMessage, errCode)) return
            }
            // 301, 303, 306, 307 and 308 set isToEnd only for a viewer; the final branch checks
            // isLiving first, so the flag never matters for a broadcaster.
            301 -> {
                reportLiveError("104009001", errCode.toString())
                isToEnd = !isLiving()
            }
            302 -> reportLiveError("104009002", errCode.toString())
            303 -> {
                reportLiveError("104009003", errCode.toString())
                isToEnd = !isLiving()
            }
            304 -> reportLiveError("104009004", errCode.toString())
            305 -> reportLiveError("104009005", errCode.toString())
            306 -> {
                reportLiveError("104009006", errCode.toString())
                isToEnd = !isLiving()
            }
            307 -> {
                reportLiveError("104009007", errCode.toString())
                isToEnd = !isLiving()
            }
            308 -> {
                reportLiveError("104009008", errCode.toString())
                isToEnd = !isLiving()
            }
            309 -> reportLiveError("104009009", errCode.toString())
            else -> {
            }
        }

        // A broadcaster always reaches showErrorMessage here; a viewer reaches it unless isToEnd
        // is set, in which case the viewer gets only a generic toast.
        if (isLiving()) {
            showErrorMessage(errorMessage, errCode)
        } else if (!isToEnd) {
            showErrorMessage(errorMessage, errCode)
        } else {
            ToastUtils.showToast(ResourceUtils.getString(R.string.live_some_wrong_change_audience))
        }
    }

    /**
     * Every listed code from 401 to 428 marks a viewer for the toast-only outcome. Codes 429–499
     * are not reported and leave isToEnd false, so a viewer sees showErrorMessage. errorMessage
     * keeps its role-based text throughout.
     */
    private fun onBitrateChanged(errCode: Int) {
        var isToEnd = false
        var errorMessage: String = if (isLiving()) ResourceUtils.getString(R.string.broadcaster_notice_wrong) else ResourceUtils.getString(R.string.live_notice_unknown_error_to_viewer)

        when (errCode) {
            401 -> {
                reportLiveError("104010001", errCode.toString())
                isToEnd = !isLiving()
            }
            402 -> {
                reportLiveError("104010002", errCode.toString())
                isToEnd = !isLiving()
            }
            403 -> {
                reportLiveError("104010003", errCode.toString())
                isToEnd = !isLiving()
            }
            404 -> {
                reportLiveError("104010004", errCode.toString())
                isToEnd = !isLiving()
            }
            405 -> {
                reportLiveError("104010005", errCode.toString())
                isToEnd = !isLiving()
            }
            406 -> {
                reportLiveError("104010006", errCode.toString())
                isToEnd = !isLiving()
            }
            407 -> {
                reportLiveError("104010007", errCode.toString())
                isToEnd = !isLiving()
            }
            408 -> {
                reportLiveError("104010008", errCode.toString())
                isToEnd = !isLiving()
            }
            409 -> {
                reportLiveError("104010009", errCode.toString())
                isToEnd = !isLiving()
            }
            410 -> {
                reportLiveError("104010010", errCode.toString())
                isToEnd = !isLiving()
            }
            411 -> {
                reportLiveError("104010011", errCode.toString())
                isToEnd = !isLiving()
            }
            412 -> {
                reportLiveError("104010012", errCode.toString())
                isToEnd = !isLiving()
            }
            413 -> {
                reportLiveError("104010013", errCode.toString())
                isToEnd = !isLiving()
            }
            414 -> {
                reportLiveError("104010014", errCode.toString())
                isToEnd = !isLiving()
            }
            415 -> {
                reportLiveError("104010015", errCode.toString())
                isToEnd = !isLiving()
            }
            416 -> {
                reportLiveError("104010016", errCode.toString())
                isToEnd = !isLiving()
            }
            417 -> {
                reportLiveError("104010017", errCode.toString())
                isToEnd = !isLiving()
            }
            418 -> {
                reportLiveError("104010018", errCode.toString())
                isToEnd = !isLiving()
            }
            419 -> {
                reportLiveError("104010019", errCode.toString())
                isToEnd = !isLiving()
            }
            420 -> {
                reportLiveError("104010020", errCode.toString())
                isToEnd = !isLiving()
            }
            421 -> {
                reportLiveError("104010021", errCode.toString())
                isToEnd = !isLiving()
            }
            422 -> {
                reportLiveError("104010022", errCode.toString())
                isToEnd = !isLiving()
            }
            423 -> {
                reportLiveError("104010023", errCode.toString())
                isToEnd = !isLiving()
            }
            424 -> {
                reportLiveError("104010024", errCode.toString())
                isToEnd = !isLiving()
            }
            425 -> {
                reportLiveError("104010025", errCode.toString())
                isToEnd = !isLiving()
            }
            426 -> {
                reportLiveError("104010026", errCode.toString())
                isToEnd = !isLiving()
            }
            427 -> {
                reportLiveError("104010027", errCode.toString())
                isToEnd = !isLiving()
            }
            428 -> {
                reportLiveError("104010028", errCode.toString())
                isToEnd = !isLiving()
            }
            else -> {
            }
        }

        // For a broadcaster this logs an analytics event and then, if allowed, requests a publish
        // on "kax". Success only logs; failure calls showErrorMessage with the text and code
        // captured when the method started. If switching is not allowed, the error is shown at
        // once.
        if (isLiving()) {
            Analytics.logEvent("publish", "agora_break_to_kax", "error=" + errCode)
            if (canSwitchToKax()) {
                LiveEngineSwitchHelper.instance.requestPublish("agora_break", "kax").withOnSuccess(Runnable { Logger2.debug(tag, "requestNewEngine_kax ok ...") }).withOnError(Runnable {
                    Logger2.debug(tag, "requestNewEngine_kax failed,go to end...")
                    showErrorMessage(errorMessage, errCode)
                })
            } else {
                showErrorMessage(errorMessage, errCode)
            }
        } else if (!isToEnd) {
            showErrorMessage(errorMessage, errCode)
        } else {
            ToastUtils.showToast(ResourceUtils.getString(R.string.live_some_wrong_change_audience))
        }
    }

    /**
     * Same shape as onBitrateChanged. The report ids come from a fixed table rather than from the
     * code, so 211 maps to "104006001". Code 209 has no branch and is not reported. 204, 208 and
     * 211–216 leave isToEnd false, so a viewer sees showErrorMessage.
     */
    private fun onFpsChanged(errCode: Int) {
        var isToEnd = false
        var errorMessage: String = if (isLiving()) ResourceUtils.getString(R.string.broadcaster_notice_wrong) else ResourceUtils.getString(R.string.live_notice_unknown_error_to_viewer)

        when (errCode) {
            201 -> {
                reportLiveError("104006005", errCode.toString())
                isToEnd = !isLiving()
            }
            202 -> {
                reportLiveError("104006006", errCode.toString())
                isToEnd = !isLiving()
            }
            203 -> {
                reportLiveError("104006007", errCode.toString())
                isToEnd = !isLiving()
            }
            204 -> reportLiveError("104006008", errCode.toString())
            205 -> {
                reportLiveError("104006009", errCode.toString())
                isToEnd = !isLiving()
            }
            206 -> {
                reportLiveError("104006010", errCode.toString())
                isToEnd = !isLiving()
            }
            207 -> {
                reportLiveError("104006011", errCode.toString())
                isToEnd = !isLiving()
            }
            208 -> reportLiveError("104006012", errCode.toString())
            210 -> {
                reportLiveError("104006016", errCode.toString())
                isToEnd = !isLiving()
            }
            211 -> reportLiveError("104006001", errCode.toString())
            212 -> reportLiveError("104006002", errCode.toString())
            213 -> reportLiveError("104006003", errCode.toString())
            214 -> reportLiveError("104006004", errCode.toString())
            215 -> reportLiveError("104006013", errCode.toString())
            216 -> reportLiveError("104006015", errCode.toString())
            else -> {
            }
        }

        if (isLiving()) {
            // Same engine-switch flow as the bitrate path, differing only in the analytics label
            // and the "3T_break" source passed to requestPublish.
            Analytics.logEvent("publish", "3T_break_to_kax", "error=" + errCode)
            if (canSwitchToKax()) {
                LiveEngineSwitchHelper.instance.requestPublish("3T_break", "kax").withOnSuccess(Runnable { Logger2.debug(tag, "requestNewEngine_kax ok ...") }).withOnError(Runnable {
                    Logger2.debug(tag, "requestNewEngine_kax failed,go to end...")
                    showErrorMessage(errorMessage, errCode)
                })
            } else {
                showErrorMessage(errorMessage, errCode)
            }
        } else if (!isToEnd) {
            showErrorMessage(errorMessage, errCode)
        } else {
            ToastUtils.showToast(ResourceUtils.getString(R.string.live_some_wrong_change_audience))
        }
    }

    // true when the error has been handled here and the caller should stop
    private fun showErrorWithCode(errorMessage: String, errCode: Int): Boolean {
        // Formats with Locale.ENGLISH so the code is printed in ASCII digits whatever the device
        // locale is; for a viewer, the result from LiveManager alone decides whether the caller
        // stops.
        if (isLiving()) {
            ToastUtils.showToast("$errorMessage${String.format(Locale.ENGLISH, " (code:%d)", errCode)}")
            return true
        }
        return LiveManager.shouldHideViewerError()
    }

    /**
     * Empty unless a subclass overrides it, so a broadcaster's code 104 is reported but nothing is
     * shown; errCode is 0 when it is left out.
     */
    open fun sendLiveEndMessage(msgEndRoom: Int, errCode: Int? = 0) {

    }

    /**
     * The first argument is the display text and the second is the numeric code; it is called from
     * the final step of all three handlers and from the kax switch error callback.
     */
    protected abstract fun showErrorMessage(errCode: String, code: Int)

    /**
     * Builds the report extras, adding the live-model fields only when a model exists. Any
     * exception, including one from the !! on creator.userID or currentUserId, is caught and
     * printed. The report is then skipped, and the caller still goes on to its display step.
     */
    protected fun reportLiveError(errCode: String, message: String) {
        try {
            val extras = HashMap<String, Any?>()
            getLiveModel()?.let { liveModel ->
                extras["stream_type"] = liveModel.stream_type
                extras["end_type"] = liveModel.end_type
                extras["result"] = liveModel.result
                extras["video_load_time"] = liveModel.getLiveTime()
                extras["people"] = liveModel.online_users
                // Counts from startTime; while startTime is still 0, this value equals the current
                // epoch time in milliseconds.
                extras["cost_time"] = System.currentTimeMillis() - startTime
                val uid = liveModel.creator.userID!!
                extras["host_id"] = uid
                // stream_url always receives creatorPeerInfo; the separate creatorPeerInfo key is
                // added only when LiveManager enables peer-info reporting.
                extras["stream_url"] = liveModel.creatorPeerInfo
                if (LiveManager.isReportPeerInfoEnabled()) {
                    extras["creatorPeerInfo"] = liveModel.creatorPeerInfo
                }
            }
            extras["user_id"] = UserPreferences.currentUserId!!
            extras["live_id"] = getLiveId()
            extras["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
            reportError(errCode, message, extras)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starting point for cost_time in reportLiveError; it stays 0 until something assigns it.
     */
    @JvmField
    protected var startTime: Long = 0

    /**
     * Returns true by default, so the broadcaster branches of onBitrateChanged and onFpsChanged
     * try the kax switch unless a subclass returns false.
     */
    protected open fun canSwitchToKax(): Boolean = true

}
