/*
 * Runs reward-task requests for the signed-in user, driven by sticky RxBus events. start()
 * subscribes to PurseTaskEvent, and each task branch gets a result from SafetyNetUtils.verify,
 * sends it with the installed black- and white-listed app names to a mission endpoint, wraps the
 * reply in a TaskDialogBean and records the outcome in UserPreferences. TaskResultCallback is the
 * shared subscriber: a reply carrying taskInfo is re-posted as a sticky PurseDialogEvent, which a
 * third subscription in start() turns into a PurseTaskActivity launch. The invite and register
 * tasks take their own paths through fetchMissionInvite and subscribeAwardGuide. The RxBus
 * subscriptions share one CompositeDisposable that stop() clears, so calling start() twice without
 * stop() in between adds a second set of subscriptions.
 */
package com.lorrenia.quasato.growth.purse

import com.google.gson.reflect.TypeToken
import com.lorrenia.common.utils.SafetyNetUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.model.ApiException
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showLongToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.event.KtvStayCheckEvent
import com.lorrenia.quasato.growth.purse.dialog.RewardTipsDialog
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import com.lorrenia.quasato.user.prompt.PromptConfig
import com.lorrenia.quasato.user.prompt.PromptState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

/**
 * A Kotlin object, so the cached key, the lazily built app lists and guideShown are shared by the
 * whole process rather than by a screen.
 */
object PurseTaskManager {
    /**
     * Holds only the RxBus subscriptions made in start() and subscribeUserTasks(). The mission
     * requests, the invite fetch and the award-guide chain are subscribed without being added
     * here, so stop() does not cancel a request that is already running.
     */
    private val disposables = CompositeDisposable()
    /**
     * Key of the user for whom fetchMissionInvite last ran. It starts as null, so the first prompt
     * event triggers a fetch unless UserManager.getKey() also returns null. It is compared in both
     * prompt subscriptions, so one fetch per user key is made whichever event comes first.
     */
    private var cachedUserKey: String? = null
    /**
     * The API client is read from the application component when the object is first initialised,
     * and its apiService is used for every mission call below.
     */
    private val appComponent = QuasaToApplication.getAppComponent().apiClient
    /**
     * Parsed once, on the first read of installedBlackApps, and kept for the process. Later
     * changes to appsBlackList or to the set of installed apps are not picked up. A null parse
     * result leaves the list empty, and only names that ScreenUtils2 reports as installed are
     * kept.
     */
    private val blackAppsLazy = lazy {
        arrayListOf<String>().apply {
            GsonUtils.getGson().fromJson<java.util.ArrayList<String>>(
                AppPreferences.appsBlackList,
                object : TypeToken<java.util.ArrayList<String>>() {}.type
            )?.forEach {
                if (ScreenUtils2.isAppInstalled(it)) add(it)
            }
        }
    }
    /**
     * Follows the same rules as the black list, built from appsWhiteList.
     */
    private val whiteAppsLazy = lazy {
        arrayListOf<String>().apply {
            GsonUtils.getGson().fromJson<java.util.ArrayList<String>>(
                AppPreferences.appsWhiteList,
                object : TypeToken<java.util.ArrayList<String>>() {}.type
            )?.forEach {
                if (ScreenUtils2.isAppInstalled(it)) add(it)
            }
        }
    }

    /**
     * The first read runs the lazy parse and the ScreenUtils2 installed checks. In the task
     * branches and in subscribeAwardGuide this first read happens inside a flatMap that follows
     * observeOn(io), so that work runs on an io thread rather than the main thread.
     */
    val installedBlackApps: List<String>
        get() = blackAppsLazy.value

    val installedWhiteApps: List<String>
        get() = whiteAppsLazy.value

    /**
     * Read only by the RegisterSelf branch: when true, that event is dropped before any request is
     * made. It is public, so it is set from outside this object.
     */
    var guideShown = false

    /**
     * Open base subscriber for every mission request here. Each branch subclasses it and overrides
     * onTaskSuccess and onTaskFailed to write its own preference, always calling super first.
     * onFinish and onNetworkError are overridden with no body, so whatever ApiSubscriber does in
     * those cases is dropped for every task.
     */
    open class TaskResultCallback : ApiSubscriber<TaskDialogBean>() {
        /**
         * Called with the mapped TaskDialogBean. Only a result whose taskInfo is non-null produces
         * a dialog event. onTaskSuccess runs in either case.
         */
        override fun onData(result: TaskDialogBean?) {
            result?.taskInfo?.let {
                // The previous sticky PurseDialogEvent is removed before this one is posted, so
                // the bus keeps only the latest result for the dialog subscription in start().
                RxBus.getInstance().removeStickyEvent(PurseDialogEvent::class.java)
                RxBus.getInstance().postSticky(PurseDialogEvent(result))
            }

            // Reached even when result or taskInfo is null. Every subclass therefore writes its
            // success preference, for example purseMissionPush = 1, for any reply that reaches
            // onData, whether or not a dialog opens.
            onTaskSuccess(result?.taskInfo)
            return
        }

        /**
         * An error reported with code -1 does not reach onTaskFailed, so no failure flag is
         * written and no toast is shown. For example, a Register request that ends with code -1
         * leaves purseMissionRegister at 0 if it was 0, so a later Register event runs the whole
         * flow again.
         */
        override fun showError(code: Int, msg: String?) {
            if (code != -1) {
                onTaskFailed(msg)
            }
        }

        open fun onTaskSuccess(info: TaskMsgWrapper?) {
        }

        open fun onTaskFailed(msg: String?) {
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
        }
    }

    /**
     * Entry point for all task handling. It must be balanced by stop() before it is called again.
     * In a disallowed region it returns before subscribing to anything, including the invite
     * subscriptions.
     */
    fun start() {
        if (!RewardTaskManager.isRegionAllowed()) return
        Logger2.log("RewordsTask", "start")
        // 订阅奖励任务
        subscribeUserTasks()
        // Sticky subscription, so a PurseTaskEvent posted before start() is still delivered. When
        // the user is not logged in, the handler returns before removeStickyEvent, so the event
        // stays on the bus and a later start() after stop() receives it again.
        disposables.add(
            RxBus.getInstance().toObservableSticky(PurseTaskEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (!UserManager.isUserLogin()) return@subscribe
                    // Removed only once the user is known to be logged in, so that a
                    // re-subscription after stop() and start() does not replay the same task.
                    RxBus.getInstance().removeStickyEvent(PurseTaskEvent::class.java)
                    Logger2.log("RewordsTask", "PurseTaskEvent ${event.task}")
                    // Every request branch has the same shape: verify, build an AntiCheatRequest,
                    // call the endpoint, map the reply to a TaskDialogBean carrying event.task,
                    // then record the result on the main thread. The branches differ in the
                    // endpoint and in the extra argument: Watch passes 20, Listen passes 60, 180,
                    // 600 or 1200, Ktv and Comment pass 600, the level tasks pass a named level,
                    // and Push, Sing and Share pass nothing.
                    when (event.task) {
                        PurseTaskType.Register -> {
                            // Register runs only while purseMissionRegister is 0, meaning neither
                            // success (1) nor failure (-1) has been recorded. It passes force =
                            // true, which skips the age check and the guide dialog but still stops
                            // when the server marks the guide closed.
                            if (UserPreferences.purseMissionRegister != 0) return@subscribe
                            subscribeAwardGuide(true)
                        }
                        PurseTaskType.RegisterSelf -> {
                            // RegisterSelf is also dropped when guideShown is set. It passes force
                            // = false, so the one-week age check and the guide dialog both apply.
                            if (guideShown || UserPreferences.purseMissionRegister != 0) return@subscribe
                            subscribeAwardGuide(false)
                        }
                        PurseTaskType.PushOpen -> {
                            // verify is subscribed on the main thread. The item it emits supplies
                            // serviceType, errorCode and token for the request. This branch passes
                            // false as the second argument, whereas subscribeAwardGuide passes
                            // true.
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // Runs on the io thread because of the preceding observeOn.
                                    // The first read of installedBlackApps or installedWhiteApps
                                    // in the process also parses and checks the lists here.
                                    appComponent.apiService.missionPush(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray()
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        // Flag tasks store 1 on success and -1 on failure. A code
                                        // -1 error writes neither value, as showError skips
                                        // onTaskFailed.
                                        UserPreferences.purseMissionPush = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionPush = -1
                                    }
                                })
                        }
                        PurseTaskType.SingOnce -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // Same flow as PushOpen, using the missionSing endpoint and
                                    // the purseMissionSing flag.
                                    appComponent.apiService.missionSing(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray()
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionSing = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionSing = -1
                                    }
                                })
                        }
                        PurseTaskType.WatchOnce -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // The only branch that passes 20 as the extra AntiCheatRequest
                                    // argument.
                                    appComponent.apiService.missionView(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            20
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionWatch = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionWatch = -1
                                    }
                                })
                        }
                        PurseTaskType.ShareOnce -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // Same flow as PushOpen, using the missionShare endpoint and
                                    // the purseMissionShare flag.
                                    appComponent.apiService.missionShare(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray()
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionShare = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionShare = -1
                                    }
                                })
                        }
                        // The Listen branches all call missionListen and differ only in the number
                        // passed (60, 180, 600, 1200) and in the preference written.
                        PurseTaskType.Listen1Min -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionListen(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            60
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        // Listen tasks store the current time rather than a 1/-1
                                        // flag, and they store it on failure as well. A failed
                                        // attempt is therefore recorded exactly like a successful
                                        // one.
                                        UserPreferences.purseMissionListen1 = System.currentTimeMillis()
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionListen1 = System.currentTimeMillis()
                                    }
                                })
                        }
                        PurseTaskType.Listen3Min -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionListen(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            180
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionListen3 =
                                            System.currentTimeMillis()
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionListen3 =
                                            System.currentTimeMillis()
                                    }
                                })
                        }
                        PurseTaskType.Listen10Min -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionListen(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            600
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionListen10 =
                                            System.currentTimeMillis()
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionListen10 =
                                            System.currentTimeMillis()
                                    }
                                })
                        }
                        PurseTaskType.KtvStay30S -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // Uses the missionKtv endpoint with 600 as the extra argument.
                                    // It records a 1/-1 flag in purseMissionKtv.
                                    appComponent.apiService.missionKtv(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            600
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionKtv = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionKtv = -1
                                    }
                                })
                        }
                        PurseTaskType.CommentOnce -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // Uses the missionComment endpoint with 600 as the extra
                                    // argument and the purseMissionComment flag.
                                    appComponent.apiService.missionComment(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            600
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionComment = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionComment = -1
                                    }
                                })
                        }
                        PurseTaskType.Listen20Min -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionListen(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            1200
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionListen20 =
                                            System.currentTimeMillis()
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionListen20 =
                                            System.currentTimeMillis()
                                    }
                                })
                        }
                        PurseTaskType.UserLevelUp3 -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    // level is passed by name, so the numeric slot used by the
                                    // Watch and Listen branches keeps its default value. The three
                                    // level-up branches share missionLevelUp and differ only in
                                    // the level (3, 10 or 20) and the flag they write.
                                    appComponent.apiService.missionLevelUp(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            level = 3
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionLevelUp3 = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionLevelUp3 = -1
                                    }
                                })
                        }
                        PurseTaskType.UserLevelUp10 -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionLevelUp(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            level = 10
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionLevelUp10 = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionLevelUp10 = -1
                                    }
                                })
                        }
                        PurseTaskType.UserLevelUp20 -> {
                            SafetyNetUtils.verify(App.INSTANCE, false)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap {
                                    appComponent.apiService.missionLevelUp(
                                        AntiCheatRequest(
                                            it.serviceType,
                                            it.errorCode,
                                            it.token,
                                            installedBlackApps.toTypedArray(),
                                            installedWhiteApps.toTypedArray(),
                                            level = 20
                                        )
                                    )
                                }
                                .map { TaskDialogBean(event.task, it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    TaskResultCallback() {
                                    override fun onTaskSuccess(info: TaskMsgWrapper?) {
                                        super.onTaskSuccess(info)
                                        UserPreferences.purseMissionLevelUp20 = 1
                                    }

                                    override fun onTaskFailed(msg: String?) {
                                        super.onTaskFailed(msg)
                                        UserPreferences.purseMissionLevelUp20 = -1
                                    }
                                })
                        }
                        else -> Unit
                    }
                }
        )
        // Has no login check, unlike the PurseTaskEvent subscription. The sticky event is removed
        // first, then RewardTaskManager.checkKtvStay30s() is called on the main thread.
        disposables.add(
            RxBus.getInstance().toObservableSticky(KtvStayCheckEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    RxBus.getInstance().removeStickyEvent(KtvStayCheckEvent::class.java)
                    RewardTaskManager.checkKtvStay30s()
                }
        )
        // Consumes the PurseDialogEvent that TaskResultCallback posts. Removing it first stops the
        // same result from opening the activity again after a re-subscription.
        disposables.add(
            RxBus.getInstance().toObservableSticky(PurseDialogEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    RxBus.getInstance().removeStickyEvent(PurseDialogEvent::class.java)
                    val activity = StateManager.getInstance().currentActivity
                    // The current activity is used as the launch context only when ActivityUtils
                    // reports it active. Otherwise App.INSTANCE, the application context, is
                    // passed to PurseTaskActivity.start instead.
                    if (ActivityUtils.isActivityActive(activity)) {
                        PurseTaskActivity.start(activity!!, it.task)
                    } else {
                        PurseTaskActivity.start(App.INSTANCE, it.task)
                    }
                }
        )
    }

    /**
     * Undoes start(). clear() disposes the subscriptions but leaves the CompositeDisposable
     * usable, so a later start() can add to it again. Requests already in flight are not in the
     * composite, and they still complete and write their preferences.
     */
    fun stop() {
        Logger2.log("RewordsTask", "stop")
        disposables.clear()
    }

    /**
     * Called only from start(). Both guards are checked once, when it is called. If the last
     * refresh was too recent or no user is logged in, no invite subscriptions exist until start()
     * runs again.
     */
    private fun subscribeUserTasks() {
        // the invite mission is refreshed at most once every 4 hours
        if (System.currentTimeMillis() - UserPreferences.purseMissionInviteLastRefreshTime < 14400000) return
        // A user who logs in after start() gets no invite subscriptions until the next stop() and
        // start().
        if (!UserManager.isUserLogin()) return
        // The PromptConfig path also requires LoginPromptManager.shouldShowPromo(). The
        // PromptState path below does not, so a PromptState event can fetch the invite even when
        // the promo check would fail.
        disposables.add(
            RxBus.getInstance().toObservableSticky(PromptConfig::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Compared before anything else, so once either stream has fetched for this
                    // key, both streams ignore further events until UserManager.getKey() returns a
                    // different value.
                    if (cachedUserKey == UserManager.getKey()) return@subscribe
                    if (!LoginPromptManager.shouldShowPromo()) return@subscribe
                    fetchMissionInvite()
                }
        )
        disposables.add(
            RxBus.getInstance().toObservableSticky(PromptState::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (cachedUserKey == UserManager.getKey()) return@subscribe
                    fetchMissionInvite()
                }
        )
    }

    /**
     * Marks the current user as fetched and requests the invite mission. Its result is recorded
     * only as a refresh time, which start() reads through subscribeUserTasks.
     */
    private fun fetchMissionInvite() {
        // Set before the request, so a failed or still-pending request does not lead to a second
        // fetch for the same user key.
        cachedUserKey = UserManager.getKey()
        appComponent.apiService
            .missionInvite()
            .compose(RxCache.passThroughTransformer())
            .map { TaskDialogBean(PurseTaskType.InviteNew, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TaskResultCallback() {
                override fun onTaskSuccess(info: TaskMsgWrapper?) {
                    super.onTaskSuccess(info)
                    // Success and failure both restart the refresh window. It is checked only when
                    // subscribeUserTasks runs during start().
                    UserPreferences.purseMissionInviteLastRefreshTime =
                        System.currentTimeMillis()
                }

                override fun onTaskFailed(msg: String?) {
                    super.onTaskFailed(msg)
                    UserPreferences.purseMissionInviteLastRefreshTime =
                        System.currentTimeMillis()
                }
            })
    }

    /**
     * Chains four steps: fetch the guide config, decide whether to continue, run verification,
     * then call missionRegister. An error at any step ends the chain before the register request
     * is made. force comes from the event type: true for Register, false for RegisterSelf.
     */
    private fun subscribeAwardGuide(force: Boolean) {
        appComponent.apiService
            .missionAwardGuide()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Branches are tried in order, so isClosed wins over force. A guide that is not
                // closed skips the age check and the dialog when force is set.
                when {
                    // Only an explicit true counts as closed. A null isClosed falls through to the
                    // later branches.
                    it.isClosed == true -> Observable.error<Boolean>(IOException())
                    // Worked example for the age branch below when force is false: createdOn 1000
                    // (seconds) gives 1000 * 1000 + 604800000 = 605800000 ms. That is earlier than
                    // the current time, so the chain errors with ApiException(-1001). A null
                    // createdOn is treated as 0 and always takes this error path.
                    force -> Observable.just(true)
                    // the guide is only offered within a week of its creation
                    (it.createdOn ?: 0L) * 1000 + 604800000L < System.currentTimeMillis() -> Observable.error<Boolean>(
                        ApiException(
                            -1001,
                            ""
                        )
                    )
                    else -> showGuideDialog(it)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // The Boolean emitted upstream, from force or from the guide dialog, is ignored;
                // it only triggers verification. This call passes true as the second argument,
                // whereas the task branches in start() pass false.
                SafetyNetUtils.verify(App.INSTANCE, true)
            }
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap {
                // Runs on an io thread. It sends the same AntiCheatRequest fields as the task
                // branches, with no extra argument.
                appComponent.apiService.missionRegister(
                    AntiCheatRequest(
                        it.serviceType,
                        it.errorCode,
                        it.token,
                        installedBlackApps.toTypedArray(),
                        installedWhiteApps.toTypedArray()
                    )
                )
            }
            .map { TaskDialogBean(PurseTaskType.Register, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TaskResultCallback() {
                override fun onTaskSuccess(info: TaskMsgWrapper?) {
                    super.onTaskSuccess(info)
                    // Marks registration as done, so later Register and RegisterSelf events return
                    // early because the flag is no longer 0. The registration time is also stored.
                    UserPreferences.purseMissionRegister = 1
                    UserPreferences.purseRegisterTime = System.currentTimeMillis()
                }

                override fun onTaskFailed(msg: String?) {
                    super.onTaskFailed(msg)
                    UserPreferences.purseMissionRegister = -1
                    // The -1 is recorded before this check, so it is kept even when no message is
                    // shown. With useVerifyType == 99 and no force, the guide dialog was skipped
                    // as well, so the user sees neither.
                    if (!force && AppPreferences.useVerifyType == 99) return
                    // A null or blank message shows no toast, although the failure flag has
                    // already been written above.
                    if (!msg.isNullOrBlank()) showLongToast(msg)
                }
            })
    }

    /**
     * Turns the guide dialog into an Observable. It emits true when the dialog callback runs and
     * never completes on its own. It errors with IOException when guideRegister is null or no
     * activity is active, and that error ends the register chain before verification.
     */
    private fun showGuideDialog(guide: PurseGuideConfig?): Observable<Boolean> {
        // With useVerifyType == 99 this returns true at once and shows no dialog.
        if (AppPreferences.useVerifyType == 99) return Observable.just(true)
        val stateManager = StateManager.getInstance()
        val activity = stateManager.currentActivity
        val data = guide?.guideRegister
        return if (data != null) {
            // Checked when the Observable is built, inside the upstream flatMap on the main
            // thread. The activity can still change before the dialog is created at subscription
            // time.
            if (ActivityUtils.isActivityActive(activity)) {
                // The dialog is created and shown only when this Observable is subscribed, on the
                // main thread set by the observeOn that comes before the flatMap.
                Observable.create<Boolean> { emitter ->
                    RewardTipsDialog(activity!!, R.style.RewardDialog).apply {
                        title = ResourceUtils.getString(R.string.reward_task_register_guide_title)
                        icon = data.image
                        money = data.awardMoney
                        action = ResourceUtils.getString(R.string.reward_task_validate_button)
                        // The isDisposed check stops an emission into a chain that has already
                        // been disposed. The callback returns true to the dialog each time it
                        // runs.
                        callback = setCallback@{
                            if (!emitter.isDisposed) emitter.onNext(true)
                            return@setCallback true
                        }
                        // These fields only identify the page and the dialog. dialogName is built
                        // from the string form of PurseTaskType.RegisterSelf, even when this
                        // dialog is reached from other paths, and showPage is read from
                        // StateManager at the moment the dialog is built.
                        page = "cashtaskguide"
                        dialogName = "mission_" + PurseTaskType.RegisterSelf
                        showPage = StateManager.getInstance().currentPage
                    }.show()
                }
            } else {
                Observable.error(IOException())
            }
        } else {
            Observable.error(IOException())
        }
    }
}
