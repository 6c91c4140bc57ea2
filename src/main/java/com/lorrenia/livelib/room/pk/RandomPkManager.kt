/*
 * Tracks the room's random PK schedule in one shared object. applyRandomPkModel loads start and
 * end times from a LiveModel and counts down on server time toward the next boundary. When a
 * countdown ends, a PK that just ended schedules a fetch of the next schedule 1.5 s later, and
 * that schedule is written back into the LiveModel and applied again. Otherwise the countdown
 * restarts toward the end. Starting and cancelling matching update isMatching, and reset clears
 * timer, handler, subscriptions and listener.
 */
package com.lorrenia.livelib.room.pk

import android.os.Looper
import android.os.Message
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveRandomPkInfoBean
import com.lorrenia.livelib.event.LiveFlagEvent
import com.lorrenia.livelib.event.LiveStatusHolder
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.general.util.WeakActivityHandler
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.online.smgateway.ServerClock
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Description: 随机 pk 管理器
 */
object RandomPkManager : CountdownTimer.CountdownListener {

    /**
     * Schedule bounds are in milliseconds; if either is zero the timer stops and isPkFinished
     * returns true.
     */
    private var randomPkStartTime: Long = 0L
    private var randomPkEndTime: Long = 0L
    /**
     * Receives every tick and finish forwarded from this object's own timer.
     */
    var listener: CountdownTimer.CountdownListener? = null
    private var countdownTimer: CountdownTimer? = null
    private var disposables: CompositeDisposable? = null
    private var handler: RandomPkHandler? = null

    /**
     * Every assignment, even of an unchanged value, posts a LiveFlagEvent with the new value.
     */
    var isMatching: Boolean = false
        set(value) {
            field = value
            RxBus.getInstance().post(LiveFlagEvent(value))
        }
    var tickTime:Long = 0

    /**
     * Only calculateCountdown and reset write this; isInPk and onCountdownFinished read it.
     */
    private var pkState = 1 // 1 non-pk, 0 pk

    fun applyRandomPkModel(liveModel: LiveModel, isInit: Boolean = false) {
        // LiveModel times are in seconds.
        randomPkStartTime = liveModel.randomPkStartTime * 1000
        randomPkEndTime = liveModel.randomPkEndTime * 1000
        // Either bound being zero stops any running countdown and leaves pkState unchanged.
        if (randomPkStartTime == 0L || randomPkEndTime == 0L) {
            stopTimer()
            return
        }
        // The model's serverTime seeds the clock only while the clock is unsynced.
        if (!ServerClock.isSynced) {
            ServerClock.setServerTime(liveModel.serverTime * 1000)
        }
        startTimer()
    }

    fun isInPk(): Boolean {
        return pkState == 0
    }

    private fun startTimer() {
        if (countdownTimer == null) {
            countdownTimer = CountdownTimer(this)
        }
        // It stops first so that each call starts afresh from the newly computed target.
        stopTimer()
        countdownTimer?.setTime(ServerClock.getServerTime(), calculateCountdown() / 1000)
        countdownTimer?.start()
    }

    private fun stopTimer() {
        countdownTimer?.stop()
    }


    fun isPkFinished(): Boolean {
        val currentTime = ServerClock.getServerTime()
        // Not finished while a schedule exists and its end is still ahead, including before the PK
        // has begun.
        if (randomPkStartTime != 0L && randomPkEndTime != 0L && currentTime < randomPkEndTime) {
            return false
        }
        return true
    }

    private fun calculateCountdown(): Long {
        val currentTime = ServerClock.getServerTime()
        // 如果 startTime 大于 currentTime 那么说明现在处于非 PK 状态
        var countdownTime = if (randomPkStartTime > currentTime || randomPkEndTime - 1000 < currentTime) {
            pkState = 1
            // 没有在 PK
            RxBus.getInstance().post(LiveStatusHolder(0))
            // 计算剩余的时间作为 countdownTime
            randomPkStartTime
        } else {
            pkState = 0
            RxBus.getInstance().post(LiveStatusHolder(1))
            randomPkEndTime
        }
        countdownTime -= currentTime
        return countdownTime
    }

    /**
     * After this, counting needs a new applyRandomPkModel and a new listener; clearing isMatching
     * also posts a LiveFlagEvent.
     */
    fun reset() {
        isMatching = false
        stopTimer()
        randomPkStartTime = 0L
        randomPkEndTime = 0L
        listener = null
        pkState = 1
        // Drops any pending delayed fetch before the handler is discarded.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        disposeAll()
    }

    override fun onCountdownTick(time: Long) {
        tickTime = time
        listener?.onCountdownTick(time)
    }

    override fun onCountdownFinished() {
        // pkState comes from the last calculateCountdown, so 0 here means the PK end just passed.
        if (pkState == 0) {
            isMatching = false
            RxBus.getInstance().post(LiveStatusHolder(0))
            // 拉取下一次是否有 pk
            getHandler().postDelayed(FetchRandomPkRunnable, 1500L)
        } else {
            // 倒计时结束
            startTimer()
            // startTimer has already posted a status through calculateCountdown, so this 1 is the
            // last one posted.
            RxBus.getInstance().post(LiveStatusHolder(1))
        }
        // The external listener hears the finish after the internal handling.
        listener?.onCountdownFinished()
    }

    /**
     * A single runnable posted by onCountdownFinished to fetch the next schedule.
     */
    private object FetchRandomPkRunnable : Runnable {

        override fun run() {
            requestRandomPkInfo()
        }
    }

    private fun requestRandomPkInfo() {
        LiveApiRepository.getNextRandomPkInfo()
                .compose(RxCache.passThroughTransformer())
                .subscribe(RandomPkInfoCallback())
    }

    /**
     * 开始随机 PK 匹配
     */
    fun startRandomPk(isSilence: Boolean) {
        if (isSilence) {
            showToastResId(R.string.live_random_pk_start_matching)
        }
        // Set before the server answers; StartRandomPkCallback sets it back to false on any error.
        isMatching = true
        LiveApiRepository.api
                .startRandomPk()
                .compose(RxCache.passThroughTransformer())
                .subscribe(StartRandomPkCallback())
    }

    /**
     * 取消随机 PK 匹配
     */
    fun cancelRandomPk(isSilence: Boolean = false) {
        if (isSilence) {
            showToastResId(R.string.live_random_pk_stop_matching)
        }
        // Cleared before the server answers; CancelRandomPkCallback sets it back to true on any
        // error.
        isMatching = false
        LiveApiRepository.api
                .cancelRandomPk()
                .compose(RxCache.passThroughTransformer())
                .subscribe(CancelRandomPkCallback())
    }

    /**
     * 静默取消随机 PK 匹配
     */
    fun cancelRandomPkSilently() {
        // Uses the default isSilence of false.
        cancelRandomPk()
    }

    private class StartRandomPkCallback : ApiSubscriber<EmptyResponse>() {
        override fun showError(code: Int, message: String?) {
            isMatching = false
            // Code 1014 shows the server's own message; other codes show a generic server error.
            if (code == 1014) {
                showToast(message)
            } else {
                showToastResId(R.string.common_server_error)
            }
        }

        override fun onNetworkError() {
            isMatching = false
            showToastResId(R.string.network_error)
        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            // Registering the subscription lets reset dispose it.
            if (d != null) {
                addDisposable(d)
            }
        }

        override fun onData(response: EmptyResponse?) {
        }

        override fun onFinish() {

        }
    }

    private class CancelRandomPkCallback : ApiSubscriber<EmptyResponse>() {
        override fun showError(code: Int, message: String?) {
            // A failed cancel puts the flag back to matching.
            isMatching = true
            if (code == 1014) {
                showToast(message)
            } else {
                showToastResId(R.string.common_server_error)
            }
        }

        override fun onNetworkError() {
            isMatching = true
            showToastResId(R.string.network_error)
        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            if (d != null) {
                // Registering the subscription lets reset dispose it.
                addDisposable(d)
            }
        }

        override fun onData(response: EmptyResponse?) {
        }

        override fun onFinish() {

        }
    }

    private class RandomPkInfoCallback : ApiSubscriber<LiveRandomPkInfoBean>() {
        override fun onData(response: LiveRandomPkInfoBean?) {
            // The schedule changes only when the response, its randomPkInfo and the current
            // LiveModel are all non-null; otherwise no further fetch is scheduled.
            if (response != null) {
                val randomPkModel = response.randomPkInfo
                if (randomPkModel != null) {
                    val model = LiveManager.getLiveModel()
                    if (model != null) {
                        model.randomPkStartTime = randomPkModel.startTime
                        model.randomPkEndTime = randomPkModel.endTime
                        // serverTime is copied as well, but applyRandomPkModel uses it only while
                        // the clock is unsynced.
                        model.serverTime = randomPkModel.serverTime
                        applyRandomPkModel(model)
                    }
                }
            }
        }

        override fun showError(code: Int, message: String?) {
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
        }
    }


    /**
     * Message what 1 triggers requestRandomPkInfo on the referenced manager; other codes and null
     * messages or referents are ignored.
     */
    class RandomPkHandler(referent: RandomPkManager?) : WeakActivityHandler<RandomPkManager>(referent) {
        override fun handleMessage(msg: Message?, referent: RandomPkManager?) {
            msg ?: return
            referent ?: return
            when (msg.what) {
                1 -> {
                    referent.requestRandomPkInfo()
                }
            }
        }

        companion object
    }

    fun addDisposable(d: Disposable) {
        // The composite is created lazily, including after disposeAll has nulled it.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(d)
    }

    private fun disposeAll() {
        // Disposes only if not already disposed, then drops the composite so the next
        // addDisposable creates a fresh one.
        disposables?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        disposables = null
    }

    private fun getHandler(): RandomPkHandler {
        // Created lazily; reset nulls it, so the next delayed fetch gets a new handler.
        if (handler == null) {
            handler = RandomPkHandler(this)
        }
        return handler!!
    }

}
