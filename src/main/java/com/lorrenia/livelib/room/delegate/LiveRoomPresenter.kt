/*
 * Base presenter for the live room that reads the shared live state from LiveManager, passes room
 * messages to the activity and holds the RxJava subscriptions it owns. Construction registers the
 * presenter with the room callback. Destroy disposes every added subscription, drops that callback
 * and then runs the parent teardown, so after destroy the proxy-backed getters return null or
 * their fallbacks. Messages are built in place and handed straight to the activity through
 * dispatchMessage, not queued on a Handler. The tracking and error helpers tag each event with the
 * source name taken from the room callback.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Message
import com.lorrenia.framework.App
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.livelib.listener.LiveSignalListener
import com.lorrenia.livelib.room.LiveWatchLogger
import com.lorrenia.livelib.room.sdk.LiveEngine
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Live Room Presenter，主要用于统一管理资源引用或者事件
 */
open class LiveRoomPresenter(activity: Activity, private var roomProxy: LiveRoomCallback?) : ActivityPresenter(activity), LogSource {

    /**
     * Created on the first addDisposable call and set back to null by disposeAll.
     */
    private var disposables: CompositeDisposable? = null

    @JvmField
    var tag: String = this::class.java.simpleName

    init {
        // Registers this presenter with the room as one of its delegates; with a null proxy this
        // step is skipped.
        roomProxy?.addDelegate(this)
    }

    fun getRoomProxy() = roomProxy

    override fun destroy() {
        // Subscriptions are disposed first, while the proxy is still set, and the reference is
        // dropped before the parent teardown.
        disposeAll()
        roomProxy = null
        super.destroy()
    }

    fun getLiveModel(): LiveModel? {
        return LiveManager.getLiveModel()
    }

    fun hasLiveModel(): Boolean {
        return LiveManager.getLiveModel() != null
    }

    fun getLiveId() = LiveManager.getLiveId()

    fun getHostIdLong() = StringUtils.toLong(LiveManager.getBroadcasterId())

    fun isLiving() = LiveManager.isLiving()

    fun getLiveRoomSdk(): LiveEngine? = roomProxy?.getLiveEngine()

    fun setLiveModel(model: LiveModel) {
        LiveManager.setLiveModel(model)
    }

    fun setEndType(endType: Int) {
        // Does nothing when no live model is set.
        getLiveModel()?.apply {
            this.setEndType(endType)
        }
    }

    /**
     * A message is delivered only when the activity takes the room's signals. Otherwise it is
     * dropped without notice.
     */
    fun dispatchMessage(message: Message?) {
        val page = activity
        if (page is LiveSignalListener && message != null) {
            page.onSignal(message)
        }
    }

    /**
     * Left empty: messages from sendLiveMessage reach the activity through dispatchMessage, not
     * through this method.
     */
    override fun handleMessage(message: Message?) {

    }

    fun sendLiveMessage(what: Int, obj: Any? = null) {
        sendLiveMessage(what, 0, 0, obj)
    }

    fun sendLiveMessage(what: Int, data: Int, obj: Any? = null) {
        sendLiveMessage(what, data, 0, obj)
    }

    fun sendLiveMessage(what: Int, data: Int, data2: Int) {
        sendLiveMessage(what, data, data2, null)
    }

    /**
     * With the named data argument this resolves to the four-argument form, so a null value
     * becomes arg1 0.
     */
    fun sendLiveMessage(what: Int, value: Int?) {
        sendLiveMessage(what, data = value)
    }

    /**
     * Null ints become 0, so what 7 with data 3 and no data2 gives arg1 3 and arg2 0. No message
     * is built once the activity is gone, and delivery runs synchronously on the caller's thread.
     */
    fun sendLiveMessage(what: Int, data: Int? = null, data2: Int? = null, objs: Any? = null) {
        if (activity != null) {
            val message = Message()
            message.what = what
            message.arg1 = data ?: 0
            message.arg2 = data2 ?: 0
            message.obj = objs
            dispatchMessage(message)
        }
    }

    fun sendLiveMessageWhat(what: Int) {
        sendLiveMessage(what, null, null, null)
    }

    /**
     * 统计，埋点相关
     */
    fun trackEvent(page: String, obj: String, eventMap: Map<String, Any?>?) {
        // The map is passed as a mutable copy and a null map stays null; the other track methods
        // follow the same pattern.
        LiveWatchLogger.logEvent(page, obj, eventMap?.toMutableMap(), getSourceName())
    }

    /**
     * 统计，埋点相关
     */
    fun trackClick(clickPage: String, clickObj: String, eventMap: Map<String, Any?>?) {
        LiveWatchLogger.logReportEvent(clickPage, clickObj, eventMap?.toMutableMap(), getSourceName())
    }

    /**
     * 统计，埋点相关
     */
    fun trackExpose(exposePage: String, exposureObj: String, eventMap: Map<String, Any?>?) {
        LiveWatchLogger.logCustomEvent(exposePage, exposureObj, eventMap?.toMutableMap(), getSourceName())
    }

    /**
     * 统计，埋点相关
     */
    fun trackStay(page: String, obj: String, eventMap: Map<String, Any?>?) {
        LiveWatchLogger.logBroadcastingEvent(page, obj, eventMap?.toMutableMap(), getSourceName())
    }

    /**
     * 上报错误信息
     */
    fun reportError(errCode: String, message: String, eventMap: Map<String, Any?>?) {
        try {
            // Any exception from the router is caught and printed, so reporting never throws to
            // the caller.
            AppRouter.reportError(errCode, message, eventMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportLiveError(errCode: String, retCode: String, message: String) {
        try {
            val errorParams = HashMap<String, Any?>()
            // Host id, ip and port are added only while a live model exists.
            if (getLiveModel() != null) {
                errorParams["host_id"] = LiveManager.getBroadcasterId()!!
                val hostAndPort = getLiveModel()!!.room_addr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                errorParams["ip"] = hostAndPort[0]
                errorParams["port"] = hostAndPort[1]
            }
            errorParams["user_id"] = UserManager.getCurrentUserId()!!
            errorParams["live_id"] = getLiveId()
            errorParams["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
            errorParams["retCode"] = retCode

            reportError(errCode, message, errorParams)
        } catch (e: Exception) {
            // Any exception while collecting the fields ends here, and no report is sent.
            e.printStackTrace()
        }

    }

    fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    fun disposeAll() {
        if (disposables != null && !disposables!!.isDisposed) {
            disposables!!.dispose()
            // Reset to null because a disposed CompositeDisposable disposes anything added to it
            // later; the next addDisposable starts a fresh one.
            disposables = null
        }
    }

    override fun getCurrentPageName(): String {
        // Falls back to "live_room" when there is no proxy, which includes the time after destroy.
        return roomProxy?.getPageName() ?: "live_room"
    }

    override fun getSourceName(): String {
        return roomProxy?.getSourceName() ?: ""
    }
}
