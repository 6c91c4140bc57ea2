/*
 * Switches the live stream to a requested stream type by asking the server for new stream info,
 * applying it to the shared live model and reporting the outcome through an Action's callbacks. A
 * request runs requestPublishWithOptions → createStreamInfo, with delayed retries →
 * onStreamInfoResponse → the LiveEngine stream callback → finishRequest, which clears
 * currentAction and runs onSuccess or onError. Alongside this, an RTCIdleChecker is created for
 * each connection id. It polls every 10 seconds once the stream type moves away from the first
 * type it saw, and after five idle minutes outside a call or PK it requests a switch back to that
 * type with idle set. All state lives in the single shared instance and on one Handler, which
 * stop() clears.
 */
package com.lorrenia.livelib.room.sdk

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.bean.CreateStreamInfoResponse
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.LiveWatchHelper
import com.lorrenia.livelib.room.call.LiveCallManager
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.StreamInfoModel
import io.reactivex.disposables.Disposable

class LiveEngineSwitchHelper {

    /**
     * Holds the callbacks of one request: finishRequest runs onSuccess when the request completes
     * without an error string and onError otherwise, and stop() clears both so a cancelled request
     * reports nothing.
     */
    class Action {
        var onSuccess: Runnable? = null
        var onError: Runnable? = null

        fun withOnSuccess(run: Runnable): Action {
            onSuccess = run
            return this
        }

        fun withOnError(run: Runnable): Action {
            onError = run
            return this
        }

        companion object {
            /**
             * Shared instance returned for every rejected request; it is never stored as
             * currentAction, so this class never runs callbacks attached to it, and callers can
             * detect rejection by identity, as checkIdle does.
             */
            val Error: Action by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                Action()
            }
        }
    }

    companion object {
        private const val TAG = "LiveEngineSwitchHelper"
        /**
         * Single shared helper; all request and checker state below belongs to it.
         */
        val instance: LiveEngineSwitchHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveEngineSwitchHelper()
        }
    }

    /**
     * Number of createStreamInfo attempts made for the current request; reset on a new request, on
     * success and when the cap is hit.
     */
    private var retryCount = 0
    private var subscription: Disposable? = null
    private var currentAction: Action? = null
    /**
     * Carries both the one-second retries and the checker polls, so removeCallbacksAndMessages in
     * stop() cancels both.
     */
    private val handler = Handler()
    private var requestStartTime = 0L
    private var streamType: String? = null
    private var rtcIdleChecker: RTCIdleChecker? = null
    /**
     * -1 means no connection; a different id arriving in onStreamConnected replaces the checker.
     */
    private var connectionId = -1L
    /**
     * True while the current request was started by the idle checker; such requests fail instead
     * of retrying and are applied only if the stream is still idle.
     */
    private var idle = false
    private var publishing = false

    /**
     * Five minutes, 300000 ms, of continuous idle polling before a switch back is requested.
     */
    private val idleTimeoutMs: Int = 1000 * 60 * 5

    fun requestPublish(scene: String, streamType: String): Action {
        return requestPublishWithOptions(scene, streamType, false)
    }

    /**
     * force skips the in-flight and same-type checks and replaces any current request: its Action
     * is dropped without callbacks, and createStreamInfo disposes its subscription.
     */
    fun requestPublishWithOptions(scene: String, streamType: String, force: Boolean): Action {
        Log.d(
                TAG,
                "requestNewStreamLivePublish,$streamType,from $scene ..."
        )

        if (!StreamTypeHelper.containsStreamType(streamType)) {
            Log.d(
                    TAG,
                    "requestNewStreamLivePublish_error,streamType:$streamType, not support ..."
            )
            Analytics.logEvent(
                    "publish",
                    "requestNewStreamLivePublish_error",
                    "desc=not support",
                    "streamType=$streamType"
            )
            return Action.Error
        }

        // Without force, a request for the type already in flight returns that same Action, so
        // callers share one result; any other type is rejected while a switch runs, and a type
        // equal to the live model's current stream_type is rejected as a no-op.
        if (!force) {
            if (currentAction != null) {
                val changingStreamType = this.streamType!!

                if (streamType == changingStreamType) {
                    return currentAction!!
                }
                Analytics.logEvent(
                        "publish",
                        "requestNewStreamLivePublish_warn",
                        "error=changing",
                        "streamType=$streamType"
                )
                Log.d(
                        TAG,
                        "requestNewStreamLivePublish error,is changing($changingStreamType),input:$streamType..."
                )
                return Action.Error
            }

            val streamTypeByMemory =
                    LiveManager.getLiveModel()?.stream_type
            if (streamType == streamTypeByMemory) {
                Log.d(
                        TAG,
                        "requestNewStreamLivePublish,same streamType:$streamType, skip ..."
                )
                return Action.Error
            }
        }

        Analytics.logEvent(
                "publish",
                "requestNewStreamLivePublish",
                "streamType=$streamType",
                "scene=$scene", "desc=force_$force"
        )

        // idle is cleared here for every request; checkIdle restores it after this call returns,
        // when its own request was accepted.
        this.streamType = streamType
        retryCount = 0
        idle = false

        val action = Action()
        currentAction = action
        requestStartTime = System.currentTimeMillis()

        publishing = true
        createStreamInfo()
        return action
    }

    /**
     * A new connection id stops the old checker and starts a fresh one, whose first
     * updateStreamType records the baseline type that the idle switch returns to; later calls with
     * the same id pass the current type to the existing checker.
     */
    fun onStreamConnected(streamType: String, connectionId: Long) {
        Log.d(TAG, "streamLiveConnected,streamType: $streamType")

        if (connectionId != this.connectionId) {
            Log.d(TAG, "streamLiveConnected,restart checker,streamType: $streamType")
            rtcIdleChecker?.stopChecker()
            rtcIdleChecker = RTCIdleChecker()
            this.connectionId = connectionId
        }
        rtcIdleChecker?.updateStreamType(streamType)
    }

    /**
     * Restarts the idle measurement: the next poll records a new start time, so the five minutes
     * count again from then.
     */
    fun resetRtcIdleTime() {
        Log.d(TAG, "resetRtcIdleTime")
        rtcIdleChecker?.resetIdleTime()
    }

    /**
     * Cancels pending retries and polls, the in-flight request without running its callbacks, the
     * checker and the connection id, so the next onStreamConnected creates a new checker.
     */
    fun stop() {
        Log.d(TAG, "stop")
        Analytics.logEvent("publish", "LiveEngineSwitchHelper_stop")

        handler.removeCallbacksAndMessages(null)
        subscription?.dispose()
        subscription = null

        currentAction?.onError = null
        currentAction?.onSuccess = null
        currentAction = null
        streamType = null
        rtcIdleChecker?.stopChecker()
        rtcIdleChecker = null
        connectionId = -1L
        publishing = false
    }

    fun isPublishing(): Boolean {
        return publishing
    }

    fun getStreamType(): String? {
        return streamType
    }


    /**
     * 处理创建streamInfo的返回结果
     */
    private fun onStreamInfoResponse(response: CreateStreamInfoResponse) {
        val data = response.data
        if (data == null) {
            finishRequest("CreateStreamInfoResponse_error")
            return
        }

        // A null or empty push URL or stream info list fails the request, except for "kax", which
        // gets a single synthesized stream info entry of that type.
        if (data.pushUrl?.isEmpty() != false ||
                data.streamInfo?.isEmpty() != false
        ) {
            if (streamType != "kax") {
                finishRequest("CreateStreamInfoResponse_empty_url")
                return
            } else {
                data.streamInfo = mutableListOf(StreamInfoModel().apply {
                    type = "kax"
                })
            }
        }

        // Applies the result to the shared live model and hands the model to LiveWatchHelper
        // before the push URL is set on it.
        val liveModel = LiveManager.getLiveModel()!!
        with(liveModel) {
            call_limit = data.callLimit!!
            stream_info = data.streamInfo
        }
        LiveWatchHelper.setLiveModel(liveModel)

        liveModel.pushURL = data.pushUrl

        val duration = System.currentTimeMillis() - requestStartTime
        Analytics.logEvent(
                "publish",
                "requestNewStreamLivePublish_apply_ok",
                "streamType=$streamType",
                "call_limit=${liveModel.call_limit}",
                "push_url=${liveModel.pushURL}",
                "stream_info=${liveModel.stream_info}",
                "duration=$duration",
                "idle=$idle"
        )
        // The request is not finished here; it completes with success only when the engine reports
        // info through this callback.
        LiveEngine.getInstance()?.setStreamCallback(liveModel, object : LiveStreamCallback.InfoCallback {
            override fun onInfo(streamType: String?, ulf: String?, msg: String?) {
                finishRequest(null)
            }
        })
    }

    /**
     * One attempt: disposes any earlier subscription, fails when there is no live model or the cap
     * is passed, and otherwise calls the API. The cap check runs before the increment, so attempts
     * with retryCount 0 to 5 go out and a seventh call fails with "retryMax_6".
     */
    private fun createStreamInfo() {
        subscription?.dispose()

        val liveModel = LiveManager.getLiveModel()
        if (liveModel == null) {
            retryCount = 0
            subscription = null
            finishRequest("liveModel_null")
            return
        }

        if (retryCount > 5) {
            val error = "retryMax_$retryCount"
            retryCount = 0
            subscription = null
            finishRequest(error)
            return
        }

        val request = object : ApiSubscriber<CreateStreamInfoResponse>() {
            override fun onSuccess(model: CreateStreamInfoResponse) {
                retryCount = 0

                val checker = rtcIdleChecker
                // With no checker, the response is dropped and the request finishes with an error.
                if (checker == null) {
                    Analytics.logEvent(
                            "publish",
                            "requestNewStreamLivePublish_ignore_noChecker",
                            "idle=$idle",
                            "streamType=$streamType"
                    )
                    finishRequest("ignore_noChecker")
                    return
                }

                // An idle-triggered switch is applied only while the checker still reports idle.
                // Otherwise applyStreamType, given the checked type itself, zeroes the idle start
                // and cancels the pending check, and the request finishes with an error.
                if (idle && !checker.isIdleTimeout()) {
                    Analytics.logEvent(
                            "publish",
                            "requestNewStreamLivePublish_ignore_notIdle",
                            "idle=$idle",
                            "streamType=$streamType"
                    )

                    checker.applyStreamType(checker.getStreamType())
                    finishRequest("ignore_notIdle")
                    return
                }

                onStreamInfoResponse(model)
            }

            override fun onFinish() {
                // ignore
            }

            override fun showError(errorCode: Int, message: String) {
                Analytics.logEvent(
                        "publish",
                        "createNewLiveStreamInfo_apiError",
                        "error=${errorCode}",
                        "retry=$retryCount",
                        "desc=$message"
                )

                // Idle-triggered requests give up on the first API error; others retry after one
                // second through createStreamInfo, which enforces the retry cap.
                if (idle) {
                    finishRequest("onApiError")
                } else {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            createStreamInfo()
                        }
                    }, 1000)
                }
            }

            override fun onNetworkError() {
                Analytics.logEvent(
                        "publish",
                        "createNewLiveStreamInfo_onNetError",
                        "retry=$retryCount"
                )

                // Same policy as for API errors: fail at once when idle, otherwise retry after one
                // second.
                if (idle) {
                    finishRequest("onNetError")
                } else {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            createStreamInfo()
                        }
                    }, 1000)
                }
            }
        }

        LiveApiRepository.api
                .createNewLiveStreamInfo(liveModel.live_id.toLong(), streamType)
                .compose(RxCache.passThroughTransformer())
                .subscribe(request)

        // Kept so the next attempt, a forced request or stop() can dispose it.
        subscription = request.disposable

        retryCount++
    }

    /**
     * currentAction and publishing are cleared before the callback runs, so a callback may start a
     * new request. streamType is kept, so getStreamType still reports the last requested type.
     */
    private fun finishRequest(error: String?) {
        Log.d(TAG, "requestNewStreamLivePublish error = $error")
        val action = currentAction
        currentAction = null
        publishing = false

        val duration = System.currentTimeMillis() - requestStartTime

        if (error == null) {
            Analytics.logEvent(
                    "publish",
                    "requestNewStreamLivePublish_finish",
                    "idle=$idle",
                    "streamType=$streamType",
                    "duration=$duration"
            )

            action?.onSuccess?.run()
        } else {
            Analytics.logEvent(
                    "publish",
                    "requestNewStreamLivePublish_error",
                    "error=$error",
                    "idle=$idle",
                    "duration=$duration"
            )

            action?.onError?.run()
        }
    }

    /**
     * A call or PK keeps the stream from counting as idle.
     */
    private fun checkInCallOrPk(): Boolean {
        return LiveCallManager.instance.isInCall() ||
                LivePkManager.instance.isPkActive()
    }

    /**
     * Tracks one connection: it records the first stream type it sees, and when a later type
     * differs while the live model has an rtc_type, it polls every 10 seconds to time how long the
     * stream stays outside a call or PK.
     */
    private inner class RTCIdleChecker {
        /**
         * Baseline type; "unknown" until the first applyStreamType.
         */
        private var checkedStreamType: String = "unknown"
        /**
         * 0 means no idle period is being timed.
         */
        private var idleStartTime = 0L

        private val checkRunnable = object : Runnable {
            override fun run() {
                checkIdle()
            }
        }

        fun getStreamType(): String {
            return checkedStreamType
        }

        fun updateStreamType(streamType: String) {
            Log.d(TAG, "RTCIdleChecker,updateStreamType:$streamType")
            applyStreamType(streamType)
        }

        fun resetIdleTime() {
            idleStartTime = 0L
        }

        /**
         * Every call restarts timing and cancels a pending poll. The first call only records the
         * baseline; "unknown" and "kax" never start polling; a type different from the baseline
         * starts a poll 10 seconds later, and a type equal to it leaves polling stopped.
         */
        fun applyStreamType(streamType: String) {
            idleStartTime = 0

            handler.removeCallbacks(checkRunnable)

            if (checkedStreamType == "unknown") {
                checkedStreamType = streamType
                Log.d(
                        TAG,
                        "RTCIdleChecker,updateStreamType:$streamType, first streamtype got..."
                )
                return
            }

            if (streamType == "unknown" ||
                    streamType == "kax"
            ) {
                Log.d(
                        TAG,
                        "RTCIdleChecker,updateStreamType:$streamType, no need check..."
                )
                return
            }

            if (checkedStreamType != streamType &&
                    !TextUtils.isEmpty(LiveManager.getLiveModel()!!.rtc_type)
            ) {
                Log.d(
                        TAG,
                        "RTCIdleChecker,updateStreamType:$streamType, check start..."
                )
                handler.postDelayed(checkRunnable, 10 * 1000)
            }
        }

        /**
         * True once polling has recorded an idle start and no call or PK is active; the API
         * success handler uses it to confirm that an idle switch is still wanted.
         */
        fun isIdleTimeout(): Boolean {
            if (checkInCallOrPk()) {
                return false
            }
            return idleStartTime != 0L
        }

        fun stopChecker() {
            Log.d(TAG, "RTCIdleChecker,stop...")
            idleStartTime = 0L
            handler.removeCallbacks(checkRunnable)
        }

        /**
         * The first idle poll stores the start time and later polls measure from it; a call or PK
         * resets it. Example: the first poll at 10 s sets the start, and elapsed time reaches
         * 300000 ms on the poll at 310 s, which requests the switch.
         */
        fun checkIdle() {
            if (checkInCallOrPk()) {
                Log.d(TAG, "RTCIdleChecker,check,pk/videocall...")

                idleStartTime = 0L
            } else {
                if (idleStartTime <= 0) {
                    idleStartTime = System.currentTimeMillis()
                } else {
                    val slap = System.currentTimeMillis() - idleStartTime
                    Log.d(TAG, "RTCIdleChecker hit,slap:$slap")

                    if (slap >= idleTimeoutMs) {
                        idle = true
                        // Non-forced, so it is rejected while another type is switching and
                        // skipped if the model already has this type. idle is kept only for an
                        // accepted request, and returning here stops the polling.
                        val action = requestPublish("rtcIdle", checkedStreamType)
                        idle = action !== Action.Error && currentAction === action
                        return
                    }
                }
            }

            // Keeps polling until the switch is requested or the checker is stopped.
            handler.postDelayed(checkRunnable, 10000)
        }
    }
}
