/*
 * Keeps one app-wide gateway connection for the signed-in user while no room holds it.
 * loadGatewayInfo fetches the server address and an open flag, then startGatewayServer connects
 * through GatewayServer with this object as callback and attaches activity lifecycle callbacks
 * that stop the connection if the app is in the background ten seconds after an activity stops.
 * Disconnects and system commands lead back to stopGatewayServer or a reload, guarded by the
 * shared gatewayStarted flag and two counters. Login and logout events reset that state, and
 * global commands for experience gain and level-up become bus events and dialogs on the current
 * activity.
 */
package com.lorrenia.quasato.online.smgateway

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import com.lorrenia.log.AppLogger
import com.lorrenia.common.event.AllFinishedEvent
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.smgateway.callback.PacketListener
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.online.bean.ExpIncreaseBean
import com.lorrenia.quasato.online.bean.GatewayResponseBean
import com.lorrenia.quasato.online.bean.LevelIncreaseBean
import com.lorrenia.quasato.online.event.RoomServerStopEvent
import com.lorrenia.quasato.online.network.HttpClient
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand
import com.lorrenia.quasato.online.smgateway.server.GatewayServer
import com.lorrenia.quasato.online.smgateway.handler.GatewayCommandHandler
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent
import com.lorrenia.voicex.user.leveldialog.ExpIncreaseDialog
import com.lorrenia.voicex.user.leveldialog.LevelIncreaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object GlobalGatewayManager : GatewayCommandHandler(), GatewayServer.RoomServerCallback {
    /**
     * The manager is its own packet listener, so gateway packets reach the command handling in
     * this object.
     */
    override fun getGatewayListener(): PacketListener = this

    /**
     * A plain stored tag: the accessors only read and write the backing field.
     */
    override var clientTag: String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * The app-wide handler belongs to no room, so room checks are skipped and room id and type
     * report 0.
     */
    override fun isRoomCheckSkipped(): Boolean = true

    override fun getRoomId(): Long = 0L

    override fun getRoomType(): Int = 0

    /**
     * While the app-wide gateway is open, a room that is left keeps the connection for it.
     */
    fun isKeepConnection(): Boolean = gatewayOpen
    /**
     * Set from the server's open flag on each successful load and cleared on login and logout;
     * isKeepConnection reads it.
     */
    var gatewayOpen = false
    /**
     * True from a connect until a stop or a replacement; it makes loadGatewayInfo skip loading and
     * lets stopGatewayServer disconnect once. A login success or a reset also sets it.
     */
    private var gatewayStarted = false

    /**
     * Runs on first access to the object, so the bus subscriptions begin when the manager is first
     * touched.
     */
    init {
        registerEventListeners()
    }

    /**
     * Counts disconnects since the last reset; onDisconnect lets two pass before it reloads.
     */
    private var loginFailCount = 0
    /**
     * Counts reloads after disconnects since the last login success; at 10 the reloads stop.
     */
    private var logoutRetryCount = 0
    /**
     * Time of the last response that refused a connection, or 0; loadGatewayInfo throttles on it.
     */
    private var lastRequestTime = 0L
    /**
     * Holds in-flight info requests so login and logout can cancel them; created on demand.
     */
    private var requestDisposables: CompositeDisposable? = null
    private var expDialog: Dialog? = null
    private var levelDialog: Dialog? = null

    /**
     * Attached only while started; moving between screens stops one activity and resumes another,
     * which cancels the pending stop.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
            // Each stopped activity queues a check ten seconds later.
            mHandler.postDelayed(GatewayStopTask, 10000)
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }

        override fun onActivityResumed(activity: Activity?) {
            // Drops every pending post on mHandler, which in this object only ever carries
            // GatewayStopTask.
            mHandler.removeCallbacksAndMessages(null)

        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }
    }

    /**
     * First used from onActivityStopped, which runs on the main thread, so the no-argument Handler
     * binds to the main looper.
     */
    private val mHandler: Handler by lazy {
        Handler()
    }

    private object GatewayStopTask : Runnable {
        override fun run() {
            // The check runs when the task fires, not when it was queued: the app left the screen.
            if (!ScreenUtils2.isAppForeground(App.INSTANCE)) {
                AppLogger.info("GlobalGatewayManager", "foreground monitor stop gateway server")
                stopGatewayServer()
            }
        }
    }

    /**
     * 拉取Gateway信息
     */
    fun loadGatewayInfo() {
        AppLogger.info("GlobalGatewayManager", "loadGatewayInfo")
        // Loading is skipped when started, when a client already exists, or when no one is
        // signed in.
        if (gatewayStarted) return
        if (GatewayServer.getClient() != null) return
        if (!UserManager.isLogin()) return
        val now = System.currentTimeMillis()
        val offsetTime = now - lastRequestTime
        // A refusal at time t sets lastRequestTime; a call at t plus five minutes gives 300000 and
        // returns, while one at ten minutes or later, or with lastRequestTime at 0, goes ahead. A
        // difference under 1 ms also goes ahead.
        if (offsetTime >= 1L && offsetTime < 600_000L) {
            // 10分钟内不重复请求
            return
        }
        var request: ApiSubscriber<GatewayResponseBean> =
                object : ApiSubscriber<GatewayResponseBean>() {

                    override fun onData(t: GatewayResponseBean) {
                        onGatewayInfoLoaded(t)
                    }

                    override fun onNetworkError() {
                        AppLogger.info("GlobalGatewayManager", "loadGatewayInfo onNetError")
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        AppLogger.info("GlobalGatewayManager", "loadGatewayInfo onApiError code: ${errorCode}")
                    }

                    override fun onFinish() {

                    }

                    private fun onGatewayInfoLoaded(result: GatewayResponseBean?) {
                        AppLogger.info("GlobalGatewayManager", "loadGatewayInfo onSuccess")
                        // Only dm_error 0 is handled; any other code or a null result changes no
                        // state and caches nothing.
                        if (result?.dm_error == 0) {
                            result.data?.apply {
                                gatewayOpen = isOpen
                                if (isOpen && result.data?.gatewayInfo != null) {
                                    // Clearing the time means a later reload, such as one after
                                    // repeated disconnects, is not throttled.
                                    lastRequestTime = 0
                                    startGatewayServer(result.data?.gatewayInfo!!, result.data?.heartInterval)
                                } else {
                                    // 不允许连接时，10分钟内禁止访问
                                    lastRequestTime = System.currentTimeMillis()
                                    stopGatewayServer()
                                }
                            }
                            // The whole response, open or refused, is cached under gateway_info
                            // without waiting for the write.
                            CacheStore.getInstance().saveAsync(
                                    "gateway_info",
                                    result
                            ).subscribe(EmptyObserver<Any>())
                        }
                    }
                }
        HttpClient.api.gatewayInfo.compose(RxCache.passThroughTransformer())
                .subscribe(request)
        // Kept so dismissAllDialogs can cancel the request on login or logout.
        addDisposable((request).disposable)
        AppLogger.info("GlobalGatewayManager", "loadGatewayInfo request")
    }

    private fun startGatewayServer(
            gatewayInfo: GatewayResponseBean.GatewayInfo,
            heartInterval: Int?
    ) {
        if (GatewayServer.getClient() != null) {
            AppLogger.info(
                    "GlobalGatewayManager",
                    "startGatewayServer: GatewayServer.getGatewayClient not null, pass"
            )
            return
        }
        // addr is host and port joined by a colon: "abc:9000" gives host abc and port 9000. A null
        // or colon-less addr returns without connecting, and parts after the second are ignored.
        val temp = gatewayInfo.addr?.split(":")
        if ((temp?.size ?: 0) < 2) return
        AppLogger.info("GlobalGatewayManager", "startGatewayServer")
        if (AppConfig.isDebugMode()) {
            AppLogger.info(
                    "GlobalGatewayManager",
                    "startGatewayServer group: ${gatewayInfo.group}, host: ${temp!![0]}, port: ${temp[1]}"
            )
        }
        // The port text must parse as an Int and group must be present.
        GatewayServer.connect(
                this,
                temp!![0],
                temp[1].toInt(),
                gatewayInfo.group!!,
                heartInterval
        )
        // Marked started before any login result arrives; attaching the callbacks only here ties
        // the background stop to a live connection.
        gatewayStarted = true
        App.INSTANCE.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Does nothing unless started, so repeated stops from commands, events and the timer
     * disconnect once.
     */
    private fun stopGatewayServer() {
        if (gatewayStarted) {
            AppLogger.info("GlobalGatewayManager", "stopGatewayServer disconnect")
            gatewayStarted = false
            GatewayServer.disconnect(this)
            App.INSTANCE.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /**
     * Another handler took over the connection: the flag and callbacks are dropped without calling
     * disconnect.
     */
    override fun onReplaced() {
        gatewayStarted = false
        App.INSTANCE.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * A reset connection counts as started and restarts the disconnect count.
     */
    override fun onReset() {
        loginFailCount = 0
        gatewayStarted = true
    }

    /**
     * A successful login restarts the reload budget.
     */
    override fun onLoginSucceed() {
        logoutRetryCount = 0
        gatewayStarted = true
    }

    override fun onDisconnect(code: Int, msg: String?) {
        // loginFailCount goes 0, 1, 2 over the first two disconnects with no action; it stays at 2
        // until onReset, so from the third disconnect on each one stops the connection and
        // reloads. loadGatewayInfo may still skip the load under its own checks.
        if (loginFailCount >= 2) {
            AppLogger.info("GlobalGatewayManager", "global gateway logout to reload gateway info")
            stopGatewayServer()
            logoutRetryCount++
            if (logoutRetryCount >= 10) {
                AppLogger.info("GlobalGatewayManager", "global gateway logout too many times")
                return
            }
            loadGatewayInfo()
        } else {
            loginFailCount++
        }
    }

    override fun onError(code: Int, msg: String?) {
    }

    override fun onSystemCommand(systemCommand: SystemCommand) {
        super.onSystemCommand(systemCommand)
        // Type 1 is a duplicate login and stops the connection only when its uid is the signed-in
        // user's; type 2 always stops it; other types get only the base handling.
        when (systemCommand.type) {
            // 重复登录
            1 -> {
                if (systemCommand.uid == UserManager.getUserId()?.toLong()) {
                    Logger2.i("GlobalGatewayManager", "onSystemCommand DUPLICATE_LOGIN")
                    stopGatewayServer()
                } else {
                    return
                }
            }
            2 -> stopGatewayServer()
        }
    }

    private fun registerEventListeners() {
        RxBus.getInstance()
            .toObservable(RoomServerStopEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                    // Checked 100 ms after the event, so a room server present by then keeps the
                    // connection and the manager does not rebind.
                    if (!GatewayServer.hasRoomServer()) {
                        AppLogger.info("GlobalGatewayManager", "RoomServerStopEvent recive and bind gateway callback")
                        GatewayServer.rebindCallback(GlobalGatewayManager)
                        // rebindCallback reports login success, which sets gatewayStarted. The
                        // callbacks may still be attached from before the room, so they are
                        // removed first and never held twice.
                        App.INSTANCE.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                        App.INSTANCE.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                    }
                }, 100, TimeUnit.MILLISECONDS)
            }
        // A new login drops the old user's requests, dialogs and token, stops the connection and
        // fetches info again; lastRequestTime is kept, so a refusal in the last ten minutes still
        // throttles this load.
        RxBus.getInstance().toObservable(LoginEvent::class.java)
            .subscribe { _ ->
                dismissAllDialogs()
                UserPreferences.gatewayToken = ""
                gatewayOpen = false
                stopGatewayServer()
                loadGatewayInfo()
            }
        // Same reset as login, without a new load.
        RxBus.getInstance().toObservable(LogoutEvent::class.java)
            .subscribe {
                dismissAllDialogs()
                UserPreferences.gatewayToken = ""
                gatewayOpen = false
                stopGatewayServer()
            }
    }

    private fun addDisposable(disposable: Disposable) {
        if (requestDisposables == null) {
            requestDisposables = CompositeDisposable()
        }
        requestDisposables?.add(disposable)
    }

    /**
     * Also cancels pending info requests. The composite is set to null after dispose, because a
     * disposed CompositeDisposable disposes anything added to it later.
     */
    private fun dismissAllDialogs() {
        if (requestDisposables != null) {
            if (requestDisposables?.isDisposed == false) {
                requestDisposables?.dispose()
                requestDisposables = null
            }
        }
        expDialog?.dismiss()
        expDialog = null
        levelDialog?.dismiss()
        levelDialog = null
    }


    /**
     * Base handling runs first, then the level and experience commands are shown.
     */
    override fun onGlobalCommonCommand(command: GlobalCommand) {
        super.onGlobalCommonCommand(command)
        dispatchCommand(command)
    }

    private fun dispatchCommand(command: GlobalCommand) {
        // Commands without a type or content are dropped, and types other than the two below fall
        // through with no effect.
        val msgType = command.msgType ?: return
        val msgContentBytes = command.msgContentBytes ?: return
        when (msgType) {
            "user_level_exp_increase" -> {
                val json = msgContentBytes.toStringUtf8()
                showExpIncrease(json)
            }
            "user_level_upgrade" -> {
                val json = msgContentBytes.toStringUtf8()
                showLevelUp(json)
            }
        }
    }

    private fun showExpIncrease(json: String) {
        val expIncreaseBean = JsonUtils.fromJson(json, ExpIncreaseBean::class.java)
        expIncreaseBean ?: return
        // The finished event is posted even when no dialog can be shown.
        RxBus.getInstance().post(AllFinishedEvent(expIncreaseBean.isAllFinished))
        val activity = StateManager.getInstance().currentActivity
        if (activity == null || !ActivityHelper.isActivityAlive(activity)) {
            return
        }
        // At most one experience dialog is open; the previous one closes first.
        expDialog?.dismiss()
        expDialog = ExpIncreaseDialog(activity, expIncreaseBean.exp)
        expDialog?.show()
    }

    private fun showLevelUp(json: String) {
        val levelUp = JsonUtils.fromJson(json, LevelIncreaseBean::class.java)
        levelUp ?: return
        // The cached user's level is updated before the events, so listeners read the new level.
        UserManager.getCurrentUser()?.userLevel = levelUp.level
        RxBus.getInstance().post(UserLevelUpdateEvent(UserManager.getCurrentUser()?.userID, levelUp.level))
        RxBus.getInstance().post(AllFinishedEvent(levelUp.isAllFinished))
        val activity = StateManager.getInstance().currentActivity
        if (activity == null || !ActivityHelper.isActivityAlive(activity)) {
            return
        }
        levelDialog?.dismiss()
        // A reward click opens the deeplink from the activity that was current when the dialog was
        // built.
        levelDialog = LevelIncreaseDialog(activity, levelUp.level, levelUp.rewardTitle, object : LevelIncreaseDialog.RewardDialogCallback {
            override fun onRewardClick() {
                levelDialog?.dismiss()
                UrlRouter.openUrlForResult(activity, levelUp.deeplink)
            }
        })
        levelDialog?.show()
    }

     /**
      * Entry point for commands delivered outside the packet listener; null is ignored, and unlike
      * onGlobalCommonCommand the base handler is not called.
      */
     fun handleGlobalCommand(command: GlobalCommand?) {
        command ?: return
        dispatchCommand(command)
    }
}
