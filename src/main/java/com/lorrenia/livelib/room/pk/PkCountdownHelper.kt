/*
 * Drives one CountdownTimer through the PK phases and reports its ticks to the listener given in
 * the constructor. updateTimes stores the notification's start, punishment and stop times.
 * startCountdown or startPunishCountdown then work out the seconds left from server time and
 * restart the timer. updateTimes must run first, otherwise all three times stay zero. status holds
 * LivePkManager's status from the last startCountdown, or the punish string.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.quasato.online.smgateway.ServerClock

/**
 *  pk倒计时管理
 */
class PkCountdownHelper(private var countdownListener: CountdownTimer.CountdownListener) {
    private var startTime: Long = 0// pk倒计才开始时间（单位：毫秒）
    private var punishTime: Long = 0// 惩罚时间（单位：毫秒）
    private var stopTime: Long = 0// 结束时间（单位：毫秒）
    private var countdownTimer: CountdownTimer? = null
    private val TAG = PkCountdownHelper::class.java.simpleName
    var status = "pk_status_not_in_pk"

    /**
     * 释放倒计时
     */
    fun releaseCountdown() {
        countdownTimer?.stop()
        countdownTimer = null
    }

    /**
     * 更新当前倒计时的相关时间
     */
    fun updateTimes(notifyBean: PkNotifyBean) {
        // The notification times are in seconds and are scaled to milliseconds to match
        // ServerClock.
        startTime = notifyBean.startTime * 1000
        punishTime = notifyBean.punishTime * 1000
        stopTime = notifyBean.stopTime * 1000
    }

    /**
     * 根据当前时间计算倒计时剩余时间
     */
    private fun calculateCountdownTime(): kotlin.Long {
        val curTime = ServerClock.getServerTime()
        Logger2.log(TAG, "calCurCountdownTime curTime: " + curTime + " mStartTime: " + startTime + " mPunishTime: " + punishTime + " mStopTime: " + stopTime)
        // Before the start, or within the last second before punishTime, it counts to stopTime;
        // otherwise it counts to punishTime. E.g. with start 10000, punish 70000 and stop 100000,
        // now 30000 gives 40000 and now 69500 gives 30500.
        val curCountdownTime: kotlin.Long = if (startTime > curTime || punishTime - 1000 < curTime) {
            stopTime - curTime
        } else {
            punishTime - curTime
        }

        Logger2.log(TAG, "calCurCountdownTime curCountdownTime: $curCountdownTime")
        return curCountdownTime
    }

    /**
     * 根据当前的pk状态，开始倒计时
     */
    fun startCountdown() {
        // The timer is created lazily and reused until releaseCountdown clears it.
        if (countdownTimer == null) {
            countdownTimer = CountdownTimer(countdownListener)
        }
        status = LivePkManager.instance.getPkStatus()
        // The remaining milliseconds are truncated to whole seconds for the timer.
        countdownTimer?.setTime(ServerClock.getServerTime(), calculateCountdownTime() / 1000)
        countdownTimer?.start()
    }

    /**
     * 开始惩罚倒计时
     */
    fun startPunishCountdown() {
        // This acts only on an existing timer; unlike startCountdown, it never creates one.
        countdownTimer?.stop()
        status = "pk_status_punish"
        countdownTimer?.setTime(ServerClock.getServerTime(), calculateCountdownTime() / 1000)
        countdownTimer?.start()
    }

    /**
     * 暂停当前倒计时
     */
    fun pauseCountdown() {
        countdownTimer?.stop()
    }
}
