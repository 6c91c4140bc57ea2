/*
 * Decides when each purse reward task can be claimed and announces it by posting a sticky
 * PurseTaskEvent on RxBus. Every task except registration requires
 * UserPreferences.purseMissionRegister to be 1. The one-off tasks other than push also require
 * their own preference flag to still be 0. Listening tasks add the stored seconds of up to ten
 * recent recordings to the live position of the current one. saveListenRecord persists those
 * seconds as JSON, while a 61-second timer started by startRecordingMonitor rechecks live
 * playback. The push task completes only after both checkPushOpen and markPushOpened have run, in
 * either order.
 */
package com.lorrenia.quasato.growth.purse

import android.content.DialogInterface
import android.text.format.DateUtils
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CountryCodes
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.message.util.NotificationHelper
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit

object RewardTaskManager {
    /**
     * Parsed once, on first use, from the JSON kept in UserPreferences.purseMissionListenDuration,
     * mapping recording ids to played seconds stored as strings. If parsing does not yield a
     * TreeMap, for example when it returns null, the map starts empty. As a TreeMap, its entries
     * are ordered by id string, not by insertion.
     */
    private val listenRecordingMap: TreeMap<String, String> by lazy {
        val gson = Gsons.defaultGson().fromJson(UserPreferences.purseMissionListenDuration, TreeMap::class.java)
        if (gson is TreeMap<*, *>) {
            (gson as TreeMap<String, String>)
        } else {
            TreeMap()
        }
    }
    /**
     * Subscription of the 61-second playback timer; assigned by startRecordingMonitor and disposed
     * by stopRecordingMonitor, which saveListenRecord also calls.
     */
    private var recordingMonitor: Disposable? = null

    /**
     * 1.注册领现金
     */
    fun checkRegisterReward() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister == 0) {
            // Any sticky PurseTaskEmpty already posted is cleared before Register is posted as
            // sticky, so the register task replaces the empty state. Unlike
            // checkRegisterSelfReward, no login is required here.
            RxBus.getInstance().removeStickyEvent(PurseTaskEmpty::class.java)
            RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.Register))
        }
    }

    /**
     * 1.注册领现金
     */
    fun checkRegisterSelfReward() {
        //是否开启任务+是否完成前一组任务
        if (UserManager.isLoggedIn()
            && UserPreferences.purseMissionRegister == 0
        ) {
            RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.RegisterSelf))
        }
    }
    /**
     * 2/3.升级领现金
     * @param level 改变后的level
     */
    fun checkUserLevelUp(level: Int?) {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister == 1) {
            //lv3~9
            if (level != null && level in 3..9) {
                //是否完成 未完成
                if (UserPreferences
                        .purseMissionLevelUp3 == 0
                ) {
                    // Each level band checks only its own flag. Level 12 with
                    // purseMissionLevelUp10 == 0 posts UserLevelUp10 even if the level-3 task is
                    // still undone. A null level, or a level below 3 or above 99, posts nothing.
                    RxBus.getInstance()
                        .postSticky(PurseTaskEvent(PurseTaskType.UserLevelUp3))
                }
                //lv10~19
            } else if (level != null && level in 10..19) {
                //是否完成 未完成
                if (UserPreferences
                        .purseMissionLevelUp10 == 0
                ) {
                    RxBus.getInstance()
                        .postSticky(PurseTaskEvent(PurseTaskType.UserLevelUp10))
                }
                //lv20~99
            } else if (level != null && level in 20..99) {
                //是否完成 未完成
                if (UserPreferences
                        .purseMissionLevelUp20 == 0
                ) {
                    RxBus.getInstance()
                        .postSticky(PurseTaskEvent(PurseTaskType.UserLevelUp20))
                }
            }
        }
    }

    /**
     * 2.观看一次日志
     */
    fun checkWatchOnce() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        //是否完成/未完成
        if (UserPreferences.purseMissionWatch != 0) {
            return
        }
        // A flag of 0 means not yet done. checkSingOnce, checkShareOnce, checkKtvStay30s and
        // checkCommentOnce repeat this same two-step gate with their own flags.
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.WatchOnce))
    }

    /**
     * 3.唱歌一次
     */
    fun checkSingOnce() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        //是否完成/未完成
        if (UserPreferences.purseMissionSing != 0) {
            return
        }
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.SingOnce))
    }

    /**
     * 4.收听时长x分钟
     * 找出当前日志在哪一个区间范围内并累计总时长
     */
    fun checkListenDurationReward(smId: String, playedSeconds: Int) {
        //是否开启任务+是否完成前一周期任务
        if (!isListenTaskActive()) {
            return
        }

        //1.当前日志是否已经记录
        //2.累计收听时长
        val totalDuration = sumListenDuration(smId) + playedSeconds
        // The current recording's stored seconds are left out of the sum and replaced by
        // playedSeconds, so its position is not counted twice. Example: stored {a=100, b=50} with
        // smId a at 40 s gives 50 + 40 = 90.
        Logger2.i("RewordsTask", "listenTask total duration = $totalDuration")
        //3.累计时长是否达到目标
        if (totalDuration in 60..179) {
            //是否完成/未完成+当天是否完成
            if (UserPreferences
                    .purseMissionRegister == 1
                && !DateUtils2.isSameDay(
                    System.currentTimeMillis(),
                    UserPreferences.purseMissionListen1
                )
            ) {
                // Only the band that contains the total is checked. A total of 90 falls in
                // 60..179, so Listen1Min is posted unless the time in purseMissionListen1 falls on
                // today. Totals under 60 post nothing, and 700 checks only Listen10Min. Nothing
                // here updates that stored time, so every timer tick within the same band posts
                // the event again.
                RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.Listen1Min))
            }
        } else if (totalDuration in 180..599) {
            //是否完成/未完成+当天是否完成
            if (UserPreferences
                    .purseMissionRegister == 1
                && !DateUtils2.isSameDay(
                    System.currentTimeMillis(),
                    UserPreferences.purseMissionListen3
                )
            ) {
                RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.Listen3Min))
            }
        } else if (totalDuration in 600..1199) {
            //是否完成/未完成+当天是否完成
            if (UserPreferences
                    .purseMissionRegister == 1
                && !DateUtils2.isSameDay(
                    System.currentTimeMillis(),
                    UserPreferences.purseMissionListen10
                )
            ) {
                RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.Listen10Min))
            }
        } else if (totalDuration >= 1200) {
            //是否完成/未完成+当天是否完成
            if (UserPreferences
                    .purseMissionRegister == 1
                && !DateUtils2.isSameDay(
                    System.currentTimeMillis(),
                    UserPreferences.purseMissionListen20
                )
            ) {
                RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.Listen20Min))
            }
        }
    }

    /**
     * 4.记录日志的播放时长
     * 最多记录最后10首听过日志
     */
    fun saveListenRecord(smId: String, playedSeconds: Int) {
        if (!isListenTaskActive()) {
            return
        }
        // The live timer is stopped before this recording's seconds are stored; live checks resume
        // only after startRecordingMonitor runs again.
        stopRecordingMonitor()
        //1.当前smId是否已经记录
        listenRecordingMap.remove(smId)
        //2.总数是否已满
        if (listenRecordingMap.size >= 10) {
            // Removing smId first lets a replayed recording replace its entry without counting
            // toward the cap of 10. When the map is full, the entry whose id sorts first is
            // dropped.
            listenRecordingMap.remove(listenRecordingMap.firstKey())
        }
        //3.记录播放时长
        listenRecordingMap.put(smId, playedSeconds.toString())
        val gson = Gsons.defaultGson().toJson(listenRecordingMap, TreeMap::class.java)
        // The whole map is written back after every save; this is the JSON the lazy map parses the
        // next time it is first used.
        UserPreferences.purseMissionListenDuration = gson
    }

    /**
     * 4.监测日志播放时长
     */
    fun startRecordingMonitor() {
        if (!isListenTaskActive()) {
            return
        }
        Logger2.i("RewordsTask", "startMonitorRecordingPlayer")
        // Fires at once on subscribe and then every 61 seconds on the io scheduler. Assigning
        // replaces the stored reference, so an existing monitor should be stopped before another
        // is started.
        recordingMonitor = io.reactivex.Observable.interval(0L, 61L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io())
            .subscribe(ListenTimerConsumer)
    }

    /**
     * 4.停止监测日志播放时长
     */
    fun stopRecordingMonitor() {
        Logger2.i("RewordsTask", "stopMonitorRecordingPlayer")
        // The reference is kept after disposal; disposing an already disposed subscription does
        // nothing in RxJava.
        recordingMonitor?.dispose()
    }

    /**
     * On each timer tick, if the player is prepared and its recording id is not blank, listen
     * rewards are re-evaluated with the live played seconds, without saving them.
     */
    private object ListenTimerConsumer : Consumer<Long> {
        override fun accept(aLong: Long) {
            if (PlayerController.get().isPrepared()) {
                val smId = PlayerController.get().recordingId
                val playedSeconds = PlayerController.get().playedSeconds
                if (smId.isNotBlank()) {
                    checkListenDurationReward(smId, playedSeconds)
                }
            }
        }
    }

    /**
     * 5.PUSH角标
     */
    fun checkPushOpen() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        // Recording the click lets markPushOpened post PushOpen later, if the push arrives after
        // this call.
        UserPreferences.purseMissionPushTaskClicked = true
        if (NotificationHelper.isNotificationEnabled()) {
            // With notifications on, the task completes only if markPushOpened has already set the
            // received flag; otherwise the push tips toast is shown.
            if (AppPreferences.purseMissionPushReceivedSuccess) {
                RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.PushOpen))
            } else {
                showToast(ResourceUtils.getString(R.string.reward_task_push_apply_tips))
            }
        } else {
            // With notifications off, RegisterNotificationTask shows the settings dialog after 100
            // ms.
            ThreadUtils.postDelayed(RegisterNotificationTask, 100.toLong())
        }
    }

    fun markPushOpened() {
        // The received flag is set even when the gate below fails, so a later checkPushOpen can
        // still complete the task. PushOpen is posted here only if the task was already clicked.
        AppPreferences.purseMissionPushReceivedSuccess = true
        if (UserPreferences.purseMissionRegister != 1
            || !UserPreferences.purseMissionPushTaskClicked
        ) {
            return
        }
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.PushOpen))
    }

    /**
     * Shows a dialog on the current activity, if that activity is valid, whose button opens the
     * notification settings and then closes the dialog; with no valid activity nothing is shown.
     */
    private object RegisterNotificationTask : Runnable {
        override fun run() {
            val activity =
                StateManager.getInstance().getCurrentActivity()
            if (ActivityHelper.isContextValid(activity)) {
                val dialog = DialogUtils.createDialog(
                    activity!!,
                    ResourceUtils.getString(R.string.open_notification),
                    ResourceUtils.getString(R.string.turn_on_notification_tips),
                    ResourceUtils.getString(R.string.turn_on),
                    DialogInterface.OnClickListener { dialog, which ->
                        NotificationHelper.openNotificationSettings(activity)
                        dialog.dismiss()
                    }
                )
                // createDialog can return null, and then no dialog appears.
                dialog?.show()
            }
        }
    }

    /**
     * 6.分享领现金
     */
    fun checkShareOnce() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        //是否完成/未完成
        if (UserPreferences.purseMissionShare != 0) {
            return
        }
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.ShareOnce))
    }

    /**
     * 15.Ktv界面持续停留30s
     */
    fun checkKtvStay30s() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        //是否完成/未完成
        if (UserPreferences.purseMissionKtv != 0) {
            return
        }
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.KtvStay30S))
    }

    /**
     * 16.评论一次
     */
    fun checkCommentOnce() {
        //是否开启任务+是否完成前一组任务
        if (UserPreferences.purseMissionRegister != 1) {
            return
        }
        //是否完成/未完成
        if (UserPreferences.purseMissionComment != 0) {
            return
        }
        RxBus.getInstance().postSticky(PurseTaskEvent(PurseTaskType.CommentOnce))
    }

    private fun sumListenDuration(smId: String): Int {
        var duration = 0
        listenRecordingMap.entries.forEach {
            run {
                // The given id is skipped so the caller can add that recording's live seconds
                // instead; stored values that are not integers count as 0.
                if (it.key != smId) {
                    duration += it.value.toIntOrNull() ?: 0
                }
            }
        }
        return duration
    }

    /**
     * 任务状态
     */
    private fun isListenTaskActive(): Boolean {
        // Active only in an allowed region, after registration is done, and within one week of
        // purseRegisterTime. Registered at time T ms, the check passes until T + 604800000.
        return isRegionAllowed()
                //是否开启任务+是否完成前一周期任务
                && (UserPreferences.purseMissionRegister == 1)
        // 有效期
                && UserPreferences.purseRegisterTime + DateUtils.WEEK_IN_MILLIS > System.currentTimeMillis()
    }

    /**
     * 是否在区域内
     */
    fun isRegionAllowed(): Boolean {
        //功能配置开关
        if (!AppConfig.isPurseTaskEnabled()) {
            // When the config switch is off, this returns false whatever the country codes are.
            return false
        }
        //注册时国籍
        UserPreferences.countryCode.run {
            // The registration country is tried first. Null or blank codes are skipped, and codes
            // are upper-cased with the default locale before matching CountryCodes.southAsiaCodes.
            if (!this.isNullOrBlank()) {
                if (CountryCodes.southAsiaCodes
                        .contains(this.uppercase(Locale.getDefault()))
                ) {
                    return true
                }
            }
        }
        //设备国籍
        DeviceUtils.getCountryCode().run {
            // The device country is the fallback, so a match on either code is enough.
            if (!this.isNullOrBlank()) {
                if (CountryCodes.southAsiaCodes
                        .contains(this.uppercase(Locale.getDefault()))
                ) {
                    return true
                }
            }
        }
        return false
    }
}
