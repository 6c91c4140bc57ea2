/*
 * Receives push payloads, stores them in a pending queue, and decides when each stored
 * notification is shown, held back or dropped. handlePushJson parses and de-duplicates a payload,
 * inserts it, and then either arms an exact alarm or starts a debounced handler thread, which
 * later runs dispatchPending. dispatchPending walks the stored queue and applies
 * ShowTimesManager's per-category rules (foreground flag, age, daily and per-pass limits, timed
 * delivery). It re-arms one Timer per foreground/background mode for the earliest timed item.
 * Queue reads and writes from both paths run on the RxJava computation scheduler under sendLock,
 * so a new insert never interleaves with a dispatch pass.
 */
package com.lorrenia.quasato.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import androidx.collection.ArrayMap
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonSyntaxException
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.common.push.PushNotificationHelper
import com.lorrenia.quasato.growth.purse.PurseTaskTracker
import com.lorrenia.quasato.push.db.NotificationQueue
import com.lorrenia.quasato.push.db.PushMessageStore
import com.lorrenia.quasato.push.positionmanage.PositionNotificationConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

object PushManager2 {
    /**
     * Debounce window for startHandler, in milliseconds: each new call within 3000 ms pushes the
     * background dispatch back.
     */
    private const val RESCHEDULE_DELAY_MS = 3000
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    /**
     * Generation counter for startHandler posts; a posted task tears down the thread only if no
     * later post has raised this value.
     */
    private var handlerPosts = 0
    /**
     * Guards handler, handlerThread and handlerPosts, which are created, replaced and cleared from
     * different threads.
     */
    private val lock = Any()
    private var apiComponent: QuasatoApiClient = QuasaToApplication.getAppComponent().apiClient
    /**
     * Separate holders let a foreground re-arm replace only the foreground timer and leave a
     * pending background timer running, and the reverse.
     */
    private val foregroundTimer = TimerHolder()
    private val backgroundTimer = TimerHolder()

    /**
     * Runs the foreground pass and then the background pass, but only for a logged-in user; each
     * pass is queued on its own computation task.
     */
    fun flushPending() {
        if (UserManager.isLoggedIn()) {
            dispatchPending(true)
            dispatchPending(false)
        }
    }

    /**
     * 处理推送内容
     */
    fun flushIfScreenOn() {
        // Only the foreground pass runs here, and only while the device reports itself
        // interactive.
        if (isScreenOn() && UserManager.isLoggedIn()) {
            dispatchPending(true)
        }
    }

    fun handleRemoteMessage(message: RemoteMessage?) {
        if (message != null) {
            try {
                // The data map is turned into a JSONObject, and its "message" value is handed to
                // the chat layer; a missing key makes getString throw, which the catch below logs
                // and discards.
                message.getData()?.let {
                    val jsonObject = JSONObject(it)
                    val msg = jsonObject.getString("message")
                    if (msg != null) {
                        ChatServiceFacade.handleFcmPushMessage(getAppContext(), msg)
                    }
                }
            } catch (e: Exception) {
                Logger.e("handleRongRemoteMessage: ", e)
            }
        }
    }

    /**
     * Shared by handlePushJson and dispatchPending so that dedupe-then-insert and a full queue
     * pass never run at the same time.
     */
    private val sendLock: Any = Any()

    /**
     * Synchronized on the object only covers parsing and scheduling; the queue work itself runs
     * later under sendLock on another thread.
     */
    @Synchronized
    fun handlePushJson(platformJson: String?) {
        if (platformJson.isNullOrEmpty()) return
        // A JsonSyntaxException yields null; the push is then logged as an event with no
        // properties and nothing is queued.
        val notificationBean: NotificationBean? = try {
            val bean = GsonUtils.gson().fromJson(platformJson, NotificationBean::class.java)
            Logger2.d("~push_receive_json", platformJson)
            bean
        } catch (e: JsonSyntaxException) {
            Logger.e("parse message failed", e)
            null
        }

        if (notificationBean != null) {
            val item = NotificationQueue(notificationBean, platformJson)
            Schedulers.computation().scheduleDirect {
                synchronized(sendLock) {
                    // Dedupe check and insert share one sendLock section, so two copies of the
                    // same payload cannot both pass exists().
                    if (!PushMessageStore.exists(item)) {
                        // The item is stored before the target-user check, so a push for another
                        // user stays in the queue after being logged as abandoned.
                        item.insert()
                        val pushParam = buildPushProperties(item)
                        EventLogger.getInstance().logEvent("push", null, null, pushParam)
                        if (!isTargetCurrentUser(notificationBean)) {
                            logAbandon(0, 0, item)
                            return@scheduleDirect
                        }
                        // When notifications are disabled, the item stays stored but gets status
                        // 2, and the user is shown the forbidden dialog instead of a dispatch.
                        if (NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled()) {
                            dispatchMessage(item)
                            PurseTaskTracker.onPushDispatched()
                        } else {
                            logAbandon(1, 1, item)
                            EventLogger.getInstance().logEvent("push", "blocked", null, pushParam)
                            item.status = 2
                            item.update()
                            NotificationForbiddenDialog.show()
                        }
                        EventLogger.getInstance().flush()
                    } else {
                        Logger.e("notification already been shown ${notificationBean.uniqueId}")
                    }
                }
            }
        } else {
            EventLogger.getInstance().logEvent("push", null, null, null)
        }
    }

    /**
     * Builds the same property map as other push events and adds the numeric reason and delete
     * values given by the caller; a null item gives a map holding only these two keys.
     */
    private fun logAbandon(reason: Int, delete: Int, item: NotificationQueue?) {
        val pushParam = buildPushProperties(item)
        pushParam["reason"] = reason
        pushParam["delete"] = delete
        EventLogger.getInstance().logAction("push", "push_abandon", null, pushParam)
    }

    private fun logHandled(item: NotificationQueue?) {
        val pushParam = buildPushProperties(item)
        EventLogger.getInstance().logAction("push", "push_handle", null, pushParam)
    }

    /**
     * Returns an empty map for a null item; bean fields that are null become empty strings so
     * every key is always present.
     */
    private fun buildPushProperties(item: NotificationQueue?): ArrayMap<String, Any> {
        val pushParam = ArrayMap<String, Any>()
        if (item != null) {
            pushParam["push_id"] = item.bean?.id ?: ""
            pushParam["action"] = item.bean?.actionUrl ?: ""
            pushParam["source"] = item.bean?.source ?: ""
            pushParam["r_info"] = item.bean?.rInfo ?: ""
            pushParam["type"] = item.bean?.type ?: ""
            pushParam["unique_id"] = item.uniqueId
            pushParam["target_id"] = item.targetId ?: ""
            pushParam["is_current_user"] = isTargetCurrentUser(item.bean)
        }
        return pushParam
    }

    private fun getAppContext(): Context {
        return QuasaToApplication.getAppContext()
    }

    /**
     * Quiet hours stop the whole pass before any work is scheduled. Otherwise each stored item is
     * tested in order, and the earliest timed item sets the next timer via schedulePending.
     */
    private fun dispatchPending(foreground: Boolean) {
        if (isQuietHours()) {
            logAbandon(2, 0, null)
            return
        }
        Schedulers.computation().scheduleDirect {
            synchronized(sendLock) {
                val list = PushMessageStore.getAll()
                val pendingChecksums = HashMap<String, Int>()
                // -1 means "no timed item seen"; any other value is the smallest wait in
                // milliseconds so far.
                var delay: Long = -1
                lit@ for (item in list) {
                    logHandled(item)
                    // content 类型的通知今天已展示过，则删除
                    if (item.category == "content" && DateUtils2.isToday(
                            AppPreferences.lastContentClick
                        )
                    ) {
                        PushMessageStore.remove(item)
                        logAbandon(9, 1, item)
                        Logger2.d("~push_handle_result", "${item.uniqueId}删除，已显示过content类型的通知")
                        continue@lit
                    }
                    // Items are matched against ShowTimesManager.pushList by category; the first
                    // matching entry decides the item's fate and ends its handling via
                    // continue@lit.
                    for (entry in ShowTimesManager.pushList) {
                        if (!item.isValid) {
                            PushMessageStore.remove(item)
                            logAbandon(4, 1, item)
                            Logger2.d("~push_handle_result", "${item.uniqueId}过期")
                            continue@lit
                        }

                        if (item.category == null || item.category != entry.category) continue

                        // 非前台且 flag 为 1 时，距离时间戳不足6小时则不展示
                        if (!foreground && entry.flag == "1") {
                            // Timestamp is in seconds. Example: stamped 3600 s ago gives 3600 <
                            // 21600, so the item is skipped in the background pass but kept in the
                            // store.
                            if (System.currentTimeMillis() / 1000 - (item.timestamp ?: 0) < 6 * 60 * 60) {
                                logAbandon(8, 0, item)
                                continue@lit
                            }
                        }

                        // A foreground pass handles only entries whose flag is "1"; all other
                        // matching items wait for a background pass.
                        if (foreground && entry.flag != "1") {
                            logAbandon(3, 0, item)
                            continue@lit
                        }
                        // Both limits depend on how many times the item has already been shown; -1
                        // from either means no limit.
                        val maxPerDay =
                            entry.dailyLimit(item.showCount ?: 0)
                        val maxPerSession =
                            entry.sessionLimit(item.showCount ?: 0)
                        val recordKey = ShowTimesManager.buildRecordKey(item)
                        val showTimesEntity = ShowTimesManager.getShowTimes(recordKey)
                        //如果已经超过一天最大数量，则不展示
                        if (maxPerDay != -1 && maxPerDay <= showTimesEntity.count) {
                            Logger2.d("~push_handle_result", "${item.uniqueId}每天展示次数达到上限")
                            logAbandon(5, 0, item)
                            continue@lit
                        }
                        // 如果已经超过本次最大数量，则不展示
                        if (maxPerSession != -1) {
                            // pendingChecksums counts shows per record key within this pass only.
                            // With maxPerSession 1, the second item with the same key in one pass
                            // is rejected.
                            val sessionCount =
                                pendingChecksums[recordKey] ?: 0
                            if (maxPerSession <= sessionCount) {
                                // Only a foreground pass deletes an over-limit item, and only if
                                // it is not timed; in every other case it is kept for a later
                                // pass.
                                if (foreground) {
                                    if (!item.isTimed) {
                                        PushMessageStore.remove(item)
                                        logAbandon(6, 1, item)
                                    } else {
                                        logAbandon(6, 0, item)
                                    }
                                } else {
                                    logAbandon(6, 0, item)
                                }

                                Logger2.d("~push_handle_result", "${item.uniqueId}每次展示次数达到上限")
                                continue@lit
                            }
                        }
                        if (item.isTimed) {
                            logAbandon(7, 0, item)
                            Logger2.d("~push_handle_result", "${item.uniqueId}定时")
                            // Timestamp seconds are converted to a wait in milliseconds. Example:
                            // items due in 120 s and 30 s leave delay at 30000.
                            val itemDelay = (item.timestamp ?: 0) * 1000 - System.currentTimeMillis()
                            delay = if (delay != (-1).toLong()) {
                                min(itemDelay, delay)
                            } else {
                                itemDelay
                            }
                        } else {
                            // The permission check repeats here because the setting may have
                            // changed since the item was queued.
                            if (!NotificationManagerCompat.from(getAppContext())
                                    .areNotificationsEnabled()
                            ) {
                                Logger2.d("~push_handle_result", "${item.uniqueId}没有权限")
                                logAbandon(1, 1, item)
                                item.bean?.let {
                                    EventLogger.getInstance()
                                        .logEvent("push", null, null, buildPushProperties(item))
                                }
                                item.status = 2
                                item.update()
                                NotificationForbiddenDialog.show()
                            } else {
                                Logger2.d("~push_handle_result", "${item.uniqueId}展示")
                                showNotification(item, item.bean)
                                PushMessageStore.remove(item)
                                // The per-pass counter rises only after a real show, so skipped
                                // items do not use up the session limit.
                                pendingChecksums[recordKey] = (pendingChecksums[recordKey]
                                    ?: 0) + 1
                                logShown(item)
                            }
                        }
                        // Show counts are saved after every matched item that reaches this point,
                        // whether it was timed, blocked or shown.
                        ShowTimesManager.saveShowTimes()
                        continue@lit
                    }
                    // Reached only when no pushList entry shares the item's category; such items
                    // are shown and removed with no limit checks.
                    showNotification(item, item.bean)
                    PushMessageStore.remove(item)
                    logShown(item)
                }
                // Called once per pass: -1 cancels any timer for this mode, and any other value
                // replaces it.
                schedulePending(delay, foreground)
            }
        }
    }

    private fun dispatchMessage(item: NotificationQueue) {
        if (isQuietHours()) {
            logAbandon(2, 0, item)
            return
        }
        // Items of type "alarm" (case-insensitive) go to an exact system alarm; all others start
        // the debounced queue pass.
        if ("alarm".equals(item.bean?.type, true)) {
            scheduleAlarm(item.bean)
        } else {
            startHandler()
        }
    }

    /**
     * Active only when the user setting is on, from 23:00 to 07:59 local time. Hour 7 counts as
     * quiet, hour 8 does not.
     */
    private fun isQuietHours(): Boolean {
        return UserPreferences.isOpenNightNotAt
            && (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 23 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8)
    }

    private fun schedulePending(delay: Long, forground: Boolean) {
        // The old timer is cancelled before a new one is made, so each mode has at most one armed
        // timer at a time.
        val holder = if (forground) foregroundTimer else backgroundTimer
        if (delay != (-1).toLong()) {
            synchronized(holder.lock) {
                holder.timer?.cancel()
                val timer = Timer()
                holder.timer = timer
                holder.timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // A foreground timer that fires with the screen off skips its pass; a
                        // background timer always runs.
                        if (!forground || isScreenOn()) {
                            dispatchPending(forground)
                        }
                        // Identity check, repeated under the lock, clears the holder only if no
                        // newer timer replaced this one while the pass was being queued.
                        if (holder.timer === timer) {
                            synchronized(holder.lock) {
                                if (holder.timer === timer) {
                                    holder.timer?.cancel()
                                    holder.timer = null
                                }
                            }
                        }
                    }
                }, delay)
            }
        } else if (holder.timer != null) {
            synchronized(holder.lock) {
                holder.timer?.cancel()
                holder.timer = null
            }
        }
    }

    private fun logShown(item: NotificationQueue) {
        val pushParam = buildPushProperties(item)
        EventLogger.getInstance().logShow("push", null, null, pushParam)
        EventLogger.getInstance().flush()
    }

    /**
     * On KitKat Watch and later, isInteractive is used; older versions use isScreenOn.
     */
    private fun isScreenOn(): Boolean {
        val pm = App.INSTANCE.getSystemService(Context.POWER_SERVICE) as PowerManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            pm.isInteractive
        } else {
            pm.isScreenOn
        }
    }

    /**
     * Both times are compared in seconds. The alarm is set only when it is 1 to 86399 s ahead.
     * Example: time is now+600, so it triggers at currentTimeMillis + 600000.
     */
    private fun scheduleAlarm(notificationBean: NotificationBean?) {
        if (notificationBean == null) {
            return
        }
        val utcTime = notificationBean.time
        val localUtcTime = DateUtils2.now() / 1000
        Logger2.d("devuser", "alarm utc time is $utcTime")
        Logger2.d("devuser", "local utc Time is $localUtcTime")
        Logger2.d(
            "devuser",
            "local time is " + System.currentTimeMillis() / 1000
        )
        val utcDelay: Long = utcTime - localUtcTime
        Logger2.d("devuser", "time offset is $utcDelay")
        if (utcDelay in 1..<86400) {
            Logger2.d("devuser", "alarm utc time is valid.")
            val intent = Intent(getAppContext(), SMAlarmNotificationService::class.java)
            intent.action = SMAlarmNotificationService.ACTION
            val bundle = Bundle()
            bundle.putSerializable(SMAlarmNotificationService.KEY_NOTIFICATION, notificationBean)
            intent.putExtra(SMAlarmNotificationService.EXTRA_BUNDLE, bundle)
            val triggerAt: Long = System.currentTimeMillis() + utcDelay * 1000
            // Request code 0 with FLAG_CANCEL_CURRENT means a new alarm push replaces any earlier
            // pending alarm intent.
            val pIntent = PendingIntent.getService(
                getAppContext(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            setExactAlarm(triggerAt, pIntent)
        } else {
            Logger2.d("devuser", "alarm utc time is invalid.")
        }
    }

    /**
     * Uses RTC, not RTC_WAKEUP, and records the trigger time only when an AlarmManager was
     * obtained.
     */
    private fun setExactAlarm(triggerAt: Long, intent: PendingIntent) {
        val alarmManager =
            getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            AlarmManagerCompat.setExact(
                alarmManager,
                AlarmManager.RTC,
                triggerAt,
                intent
            )
            PushNotificationHelper.saveAlarmNotificationTime(triggerAt)
        }
    }

    /**
     * Debounces dispatch: each call drops earlier queued callbacks and posts a background pass
     * 3000 ms out. Three calls within that window give a single pass.
     */
    fun startHandler() {
        synchronized(lock) {
            // The thread is created lazily and reused while posts are still pending.
            if (handler == null) {
                handlerThread = HandlerThread("notice_handler_thread").also {
                    it.start()
                }
                handler = Handler(handlerThread!!.looper)
            }
            val post = ++handlerPosts
            handler!!.removeCallbacksAndMessages(null)
            handler!!.postDelayed({
                dispatchPending(false)
                synchronized(lock) {
                    // Only the most recent post stops the looper and clears both fields, so the
                    // next startHandler call builds a fresh thread.
                    if (handler != null && post == handlerPosts) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            handlerThread!!.quitSafely()
                        } else {
                            handlerThread!!.quit()
                        }
                        handlerThread = null
                        handler = null
                    }
                }
            }, RESCHEDULE_DELAY_MS.toLong())
        }
    }

    /**
     * A null bean shows nothing and records no show. Callers still remove the item and log it as
     * shown afterwards.
     */
    private fun showNotification(item: NotificationQueue, bean: NotificationBean?) {
        if (bean == null) {
            return
        }
        ShowTimesManager.recordShow(item)
        show(getAppContext(), bean)
    }

    /**
     * False when no target user id is set; otherwise the id's string form must equal the current
     * user id.
     */
    private fun isTargetCurrentUser(item: NotificationBean?): Boolean {
        return if (item?.targetUserId != null) {
            item.targetUserId.toString() == UserManager.getCurrentUserId()
        } else false
    }

    /**
     * Pairs a mode's Timer with its own lock, so foreground and background re-arming do not block
     * each other.
     */
    class TimerHolder() {
        var timer: Timer? = null
        val lock = Object()
    }

    /**
     * Runs when the object is first accessed, before any push is handled.
     */
    init {
        PositionNotificationConfig.initialize()
    }
}
