/*
 * Shows one floating live-video window and tears it down. `show` or `showWithStatusCheck` attach a
 * `LiveViewController`'s video to a new `LiveFloatWindowView`, register this object as its room
 * listener and hand the view to `GatewayWindowManager`. Room callbacks and gateway signals either
 * become numeric messages passed to the view's signal listener or lead to closing the window.
 * While shown, RxBus, login/logout subscriptions and a repeating live-status request sit in one
 * `CompositeDisposable`, which `release` disposes along with the handler and stream state. The
 * exits differ in scope: full-screen switch only releases and hides, passive hide also leaves the
 * room and pauses, and an initiative close also resets `LiveManager`.
 */
package com.lorrenia.livelib.floatwindow

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lorrenia.log.AppLogger
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import com.lorrenia.livelib.LiveNavigator
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveStatusResponse
import com.lorrenia.livelib.event.LiveSceneInfoEvent
import com.lorrenia.livelib.listener.LiveSignalListener
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.LiveWatchLogger
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.livelib.room.sdk.LiveRoomListener
import com.lorrenia.livelib.room.sdk.LiveViewController
import com.lorrenia.livelib.utils.LiveLogManager
import com.lorrenia.quasato.general.event.PlayerFocusChangedEvent
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.liveinterfacelib.event.LiveFinishEvent
import com.lorrenia.quasato.online.window.GatewayWindowManager
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A singleton, so all window state is shared across callers. It implements both listener
 * interfaces so that it can receive room-server signals and room events itself.
 */
object LiveFloatWindowManager : LiveSignalListener, LiveRoomListener {
    /**
     * Created on the main looper at each show, so posted toasts and status polls run on the UI
     * thread. `release` sets it to null, after which every `handler?.post` call is skipped, which
     * is what ends the polling loop.
     */
    private var handler: Handler? = null

    /**
     * Captured from `LiveManager` at show time; `onConnectResult` only reacts to publisher updates
     * whose uid matches it or is null.
     */
    var hostId: String? = null
        private set
    var currentStream: LiveViewController? = null
        private set
    /**
     * The view's own signal listener; `sendMessage` forwards to it, so messages are dropped once
     * `release` clears it.
     */
    private var liveSignal: LiveSignalListener? = null

    // 统计事件相关
    var sourceTag: String? = null
        private set
    /**
     * Zero means no window has been shown since the last release; `reportAndClose` then reports a
     * duration of 0.
     */
    private var showStartTime: Long = 0

    /**
     * Created lazily by `addDisposable` and set back to null on dispose, so each show collects
     * into a fresh composite.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Returns at once for a null controller. Any exception during setup is printed and swallowed,
     * so fields assigned before the failure stay set. Unlike `showWithStatusCheck`, it leaves the
     * `CallSignalManager` handler alone and starts no status polling.
     */
    fun show(viewController: LiveViewController?, sourceTag: String?) {
        if (viewController == null) return
        try {
            AppLogger.debug("LiveFloatWindowManager", "show live floatwindow uid: " + LiveManager.getBroadcasterId() + " liveId: " + LiveManager.getLiveId())
            handler = Handler(Looper.getMainLooper())
            hostId = LiveManager.getBroadcasterId()
            this.sourceTag = sourceTag
            currentStream = viewController
            val view = LiveFloatWindowView(App.INSTANCE)
            liveSignal = view.mLiveSignal
            viewController.attachView(view.videoFrame)
            currentStream?.setRoomListener(this)
            // The live model is read when the click happens, not at show time, and a null model
            // makes the click do nothing. `this.sourceTag` is also read at click time, so after
            // `release` it is null.
            view.videoFrame.setOnClickListener {
                val liveModel = LiveManager.getLiveModel()
                if (liveModel != null) {
                    AppLogger.debug("LiveFloatWindowManager", "on live floatwindow click")
                    LiveNavigator.openRoom(App.INSTANCE, liveModel, this.sourceTag, null, getFloatWindowTag())
                }
            }
            GatewayWindowManager.show(view, true, true, null, null)
            subscribeEvents()
            // Set last, so it only records a start time when every earlier setup step succeeded.
            showStartTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same setup as `show`, plus taking over room-server signals, a buffering message when
     * playback has not started, and the periodic live-status check.
     */
    fun showWithStatusCheck(viewController: LiveViewController?, sourceTag: String?) {
        if (viewController == null) return
        try {
            AppLogger.debug("LiveFloatWindowManager", "show live floatwindow uid: " + LiveManager.getBroadcasterId() + " liveId: " + LiveManager.getLiveId())
            handler = Handler(Looper.getMainLooper())
            hostId = LiveManager.getBroadcasterId()
            this.sourceTag = sourceTag
            currentStream = viewController
            // Routes the room server's signals to onSignal instead of any previous listener.
            CallSignalManager.getCurrent()?.clearMessageListener()
            CallSignalManager.getCurrent()?.messageHandler = this
            val view = LiveFloatWindowView(App.INSTANCE)
            liveSignal = view.mLiveSignal
            viewController.attachView(view.videoFrame)
            currentStream?.setRoomListener(this)
            view.videoFrame.setOnClickListener {
                val liveModel = LiveManager.getLiveModel()
                if (liveModel != null) {
                    AppLogger.debug("LiveFloatWindowManager", "on live floatwindow click")
                    LiveNavigator.openRoom(App.INSTANCE, liveModel, this.sourceTag, null, getFloatWindowTag())
                }
            }
            GatewayWindowManager.show(view, true, true, null, null)
            // Sends 3002 to the view 50 ms later through the view's own queue rather than
            // immediately, only when `LiveManager` reports the stream as not playing.
            if (!LiveManager.isStreamPlaying()) {
                view.postDelayed({ sendMessage(3002) }, 50)
            }
            subscribeEvents()
            // Starts the polling chain in `LiveStatusCallback`, which reschedules itself until the
            // live ends or `release` clears the handler.
            requestLiveStatus()
            showStartTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 被动隐藏悬浮窗：离开房间、停止播放并重置状态
     */
    fun hideByPassive() {
        AppLogger.debug("LiveFloatWindowManager", "hideByPassive")
        // The order matters: `stopPlayback` pauses through `currentStream`, which `release` sets
        // to null, so it must run before `release`.
        releaseRoomSession()
        stopPlayback()
        release()
        GatewayWindowManager.hide()
    }

    /**
     * 切换到全屏时关闭悬浮窗
     */
    fun hideBySwitchFullScreen() {
        AppLogger.debug("LiveFloatWindowManager", "hideBySwitchFullScreen")
        // 关闭悬浮窗 但是不做任何统计 或者其它的退出流程
        release()
        GatewayWindowManager.hide()
    }

    /**
     * 关闭直播悬浮窗，会重置所有状态
     */
    fun closeByInitiative() {
        AppLogger.debug("LiveFloatWindowManager", "closeByInitiative")
        releaseRoomSession()
        stopPlayback()
        release()
        GatewayWindowManager.hide()
        // Runs after `release`, and the playing flag is cleared, so a later `showWithStatusCheck`
        // sends the 3002 buffering message again.
        LiveManager.reset()
        LiveManager.setStreamPlaying(false)
        if (AppConfig.isDebugMode()) {
            LiveLogManager.uploadLiveLog()
        }
    }

    fun reportAndClose() {
        val properties: MutableMap<String, Any> = HashMap()
        // Duration is now minus show time. For example, a window shown at 1000 ms and reported at
        // 61000 ms gives 60000; a window never shown gives 0.
        properties["time"] = if (showStartTime != 0L) System.currentTimeMillis() - showStartTime else 0L
        trackEvent("show", "total_window_time", properties)

        // Closing first disposes this object's own `LiveFinishEvent` subscription, so the event
        // posted next reaches other subscribers without triggering a second close here.
        closeByInitiative()
        RxBus.getDefault().post(LiveFinishEvent())
    }

    private fun release() {
        disposeSubscriptions()
        // Drops pending status polls and queued toasts before the handler is discarded.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        currentStream = null
        liveSignal = null
        showStartTime = 0
        sourceTag = null
        hostId = null
    }

    private fun stopPlayback() {
        currentStream?.pause()
        // Logs the watch result with code 2 for the floating-window source; `onHeartbeat` logs the
        // same source with code 1.
        LiveWatchLogger.logWatchResult(LiveManager.getLiveModel(), "live_float_window", 2)
    }

    /**
     * Each heartbeat forwards 3003 to the view and logs a watch result, so it can log many times
     * per session.
     */
    override fun onHeartbeat() {
        Logger2.d("LiveFloatWindowManager", "onVideoStart")
        sendMessage(3003)
        LiveWatchLogger.logWatchResult(LiveManager.getLiveModel(), "live_float_window", 1)
    }

    override fun onReconnecting() {
        Logger2.d("LiveFloatWindowManager", "onBufferingStart")
        sendMessage(3002)
    }

    override fun onKicked() {
        Logger2.d("LiveFloatWindowManager", "onBufferingEnd")
        sendMessage(3003)
    }

    override fun onClosed() {
        Logger2.d("LiveFloatWindowManager", "onCheckStreamState")
    }

    override fun onConnectResult(status: Boolean, time: Long, uid: String?) {
        // A null uid is treated as the host.
        if (uid == null || uid == hostId) {
            Logger2.d("LiveFloatWindowManager", "onPublisherStatus:$status, time:$time")
            // Accepts a change only if the status differs and the time is newer. With publishing
            // false at time 100, status true at 150 updates and toasts. A following true at 160 is
            // ignored as unchanged, and false at 120 is ignored as older than 150.
            if (LiveManager.isPublishing() != status && time > LiveManager.getPublishTime()) {
                LiveManager.setPublishing(status)
                LiveManager.setPublishTime(time)
                // Posted through the handler so the toast shows on the main thread; once released,
                // the null handler drops it.
                handler?.post { ResourceUtils.showToast(ResourceUtils.getString(if (status) R.string.live_room_host_back else R.string.live_room_host_leave)) }
            }
        }
    }

    override fun onRoomJoined(uid: String, startTime: Long, duration: Long, songId: String, position: Long) {}
    override fun onRoomUpdated(uid: String, startTime: Long, duration: Long, songId: String, position: Long) {}
    override fun onRoomLeft(uid: String, startTime: Long, duration: Long, songId: String, position: Long) {}
    override fun onSignal(msg: Message) {
        if (AppConfig.isDebugMode()) {
            Logger2.d("LiveFloatWindowManager", "handleLiveMessage: $msg")
        }
        when (msg?.what) {
            // What codes 11, 4002 and 6004 close silently; 6003 closes and then toasts an error
            // with `arg1` as the code. Both paths switch to the main thread before closing.
            11,
            4002,
            6004 -> {
                AppLogger.debug("LiveFloatWindowManager", "closeByInitiative by gateway msg:${msg?.what}")
                AndroidSchedulers.mainThread().scheduleDirect { closeByInitiative() }
            }
            6003 -> {
                AndroidSchedulers.mainThread().scheduleDirect {
                    AppLogger.debug("LiveFloatWindowManager", "closeByInitiative by gateway disconnect")
                    closeByInitiative()
                    showToast(ResourceUtils.getString(R.string.float_window_party_error_tip) + " (code: ${msg?.arg1})")
                }
            }
            else -> {}
        }
    }

    private fun releaseRoomSession() {
        CallSignalManager.getCurrent()?.leaveRoom()
        // Clears the current signal manager after leaving, so the room session is not reused.
        CallSignalManager.setCurrent(null)
    }

    // ================================ get live state  ===================================

    private fun requestLiveStatus() {
        val liveId = LiveManager.getLiveId()
        // A live id of 0 sends no request, which also stops any polling chain that reaches this
        // point.
        if (liveId == 0L) return

        val callback = LiveStatusCallback()
        val modelCallback = ModelCallback(callback)
        LiveApiRepository.getLiveStatus(liveId, modelCallback)
        // Registered so that `release` cancels an in-flight status request.
        addDisposable(modelCallback.disposable)
    }

    /**
     * Status 1 schedules another check 30 s later; any other status closes the window. An error
     * retries after 10 s. Every reschedule goes through the shared handler, so polling ends once
     * it is null.
     */
    private class LiveStatusCallback : ResponseCallback<LiveStatusResponse>() {
        override fun onSuccess(t: LiveStatusResponse) {
            Logger2.i("LiveFloatWindowManager", "liveStatus, status = ${t.data.status}")
            if (t.data.status == 1) { // 直播中
                handler?.postDelayed({ requestLiveStatus() }, 30 * 1000)
            } else { // 直播已关闭
                closeByInitiative()
            }
        }

        override fun showError(code: Int, msg: String?) {
            handler?.postDelayed({ requestLiveStatus() }, 10 * 1000)
        }
    }

    // ================================= CompositeDisposable =================================

    private fun addDisposable(disposable: Disposable) {
        // Lazily created, so the first subscription after a release starts a new composite.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun disposeSubscriptions() {
        // Only an undisposed composite is disposed and cleared.
        if (disposables?.isDisposed == false) {
            disposables?.dispose()
            disposables = null

        }
    }

    // ================================= 接受外面的消息，做关闭相关操作  =========================

    private fun subscribeEvents() {
        // 通知其他播放器：当前由直播占用播放焦点
        RxBus.getDefault().post(PlayerFocusChangedEvent(1))

        // Any focus event whose type is not the live type closes the window, so another player
        // taking focus ends live playback here.
        val eventSubscribe = RxBus.getDefault().toObservable(PlayerFocusChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event.type != PlayerFocusChangedEvent.KEY_PLAY_TYPE_LIVE) {
                    AppLogger.debug("LiveFloatWindowManager", "receive event PlayerFocusChangedEvent livefloatwindow close when eventType != PlayerFocusChangedEvent.KEY_PLAY_TYPE_LIVE")
                    closeByInitiative()
                }
            }
        addDisposable(eventSubscribe)

        val finishEvent = RxBus.getDefault().toObservable(LiveFinishEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLogger.debug("LiveFloatWindowManager", "receive event LiveFinishEvent livefloatwindow close")
                closeByInitiative()
            }
        addDisposable(finishEvent)

        // A scene-info change rejoins the room with the current model's creator peer info,
        // provided a stream is still attached.
        val streamInfoChangeEvent = RxBus.getDefault().toObservable(
            LiveSceneInfoEvent::class.java
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLogger.debug("LiveFloatWindowManager", "receive event LiveSceneInfoEvent livefloatwindow reload")
                currentStream?.let {
                    it.joinRoom(LiveManager.getLiveModel()?.creatorPeerInfo, "api_stream_change_flow_wnd")
                }
            }
        addDisposable(streamInfoChangeEvent)

        // A login or a logout both close the window; unlike the RxBus subscriptions, these are not
        // moved to the main thread here.
        val loginEvent = UserManager.loginEvents().subscribe {
            closeByInitiative()
        }
        addDisposable(loginEvent)
        val logoutEvent = UserManager.logoutEvents().subscribe {
            closeByInitiative()
        }
        addDisposable(logoutEvent)
    }

    // ================================= 事件监控  =========================

    fun trackEvent(event: String, action: String, properties: MutableMap<String, Any>) {
        val network: String = NetworkUtil.getNetworkType(App.INSTANCE)
        properties["network"] = network

        properties["live_id"] = LiveManager.getLiveId()
        properties["broadcaster_id"] = LiveManager.getBroadcasterId()?.toLong() ?: 0L

        EventLogger.getInstance().logEvent("live_room", event, action, "", properties)
    }

    private fun getFloatWindowTag(): String {
        return "live_float_window"
    }

    /**
     * Builds a message carrying only `what`; with no view listener attached, the message is
     * discarded.
     */
    private fun sendMessage(whatValue: Int) {
        val message = Message()
        message.what = whatValue
        liveSignal?.onSignal(message)
    }
}
