/*
 * Base for live stream roles. It holds the stream's LiveModel, controller and context, a
 * main-looper handler, an optional timeout timer and a lazily created set of Rx disposables.
 * Subclasses implement onTimeout, which the timer calls once after startTimeoutMonitor's delay
 * unless stopTimeoutMonitor or release cancels it first. release disposes the disposables, stops
 * the timer and removes every pending handler callback, and afterwards context is null.
 */
package com.lorrenia.livelib.room.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.lorrenia.log.AppLogger
import com.lorrenia.framework.App
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.quasato.controller.StreamController
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.live.video.PreviewScheduler
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap

abstract class BaseLiveStream(context: Context?, role: String, timestamp: Long) {
    val tag: String = javaClass.simpleName
    var liveModel:LiveModel? = null
    var controller: StreamController? = null
    var context: Context?
        private set
    var timestamp: Long = 0
    private var timeoutMonitor: TimeoutMonitor? = null
    var codecConfig: ByteArray? =null
    var codecConfigExtra: ByteArray? =null

    var connected = false
    private var mRole: String
    var participant = false
        private set
    var started  = false
    var sampleRate = 44100

    val channels = 2

    open fun onStart(){

    }

    fun setRole(role: String) {
        mRole = role
    }

    fun getStreamController(): StreamController?{
        return controller
    }

    /**
     * Attaches stream type, host, live id, user and network type to the error report; any
     * exception while building or sending it is only printed.
     */
    protected fun reportError(errCode: String, message: String) {
        try {
            val value: MutableMap<String, Any?> = HashMap()
            if (liveModel != null) {
                value["stream_type"] = liveModel!!.stream_type
                value["host_id"] = liveModel!!.creator.userID
                value["live_id"] = liveModel!!.live_id.toString()
            }
            value["user_id"] = UserPreferences.currentUserId
            value["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
            AppRouter.reportError(errCode, message, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var disposables: CompositeDisposable? =null

    abstract fun onTimeout()

    /**
     * Created on first use, and created again after clearDisposables has set it to null.
     */
    protected fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables!!.add(disposable)
    }

    /**
     * Disposing the container disposes every Disposable added to it; the field is then nulled so a
     * later addDisposable starts a fresh container.
     */
    private fun clearDisposables() {
        if (disposables != null) {
            if (!disposables!!.isDisposed) {
                disposables!!.dispose()
                disposables = null
            }
        }
    }

    /**
     * Posted on the shared main handler. It does nothing while liveModel is null, and otherwise
     * removes itself before calling onTimeout.
     */
    inner class TimeoutMonitor: Runnable{
        fun schedule(timeout: Int){
            handler.postDelayed(this, timeout.toLong())
        }
        fun cancel(){
            handler.removeCallbacks(this)
        }
        override fun run() {
            if(liveModel == null){
                return
            }
            cancel()
            Log.w(tag, "pull&push live stream timeout!")
            onTimeout()
        }
    }

    val handler = Handler(Looper.getMainLooper())

    /**
     * Cancels any earlier timer first, then converts the argument from seconds to milliseconds.
     */
    fun startTimeoutMonitor(timeoutSec: Int) {
        stopTimeoutMonitor()
        timeoutMonitor = TimeoutMonitor()
        timeoutMonitor?.schedule(timeoutSec * 1000)
        AppLogger.log(tag, "startTimeoutMonitor,timeout:["+timeoutSec+"]s")
    }

    fun stopTimeoutMonitor(){
        timeoutMonitor?.cancel()
        timeoutMonitor = null
        AppLogger.log(tag, "stopTimeoutMonitor")
    }

    /**
     * removeCallbacksAndMessages(null) also drops anything subclasses posted on handler.
     */
    open fun release() {
        Log.i(tag,"release in")
        liveModel?.live_stream_end_time = System.currentTimeMillis()
        clearDisposables()
        stopTimeoutMonitor()
        handler.removeCallbacksAndMessages(null)

        liveModel?.let {
            // A zero liveTime is replaced by -1 so the buffer percentage below never divides by
            // zero.
            val liveTime = if(it.liveTime == 0L) -1L else it.liveTime
            Logger2.log(tag, "release,connect time:" + it.videoLoadTime + ",live time:" + it.liveTime
                    + ",buffer time:" + it.buffer + ",percent:" + (it.buffer * 100L) / liveTime + "%")
        }
        context = null
        Logger2.log(tag, "release out")
    }

    /**
     * Marks a new stream session: start time is now, end and connected times are -1, and the
     * buffer and average counters are zero.
     */
    fun resetLiveStats(liveModel: LiveModel) {
        liveModel.live_stream_start_time = System.currentTimeMillis()
        liveModel.live_stream_end_time = -1
        liveModel.live_stream_connected_time = -1
        liveModel.buffer = 0
        liveModel.bitrate_avg = 0
        liveModel.delayMs_avg = 0
    }
    fun isLimitedStream():Boolean{
        // False when liveModel is null, because the safe-call chains give null rather than 0 or 2.
        return (liveModel?.stream_type?.compareTo("3T") == 0) || (liveModel?.call_limit == 2)
    }


    companion object

    private var isPusher = false
    private var viewer = false
    var videoPlayer: PreviewScheduler? = null
    var ready = false

    /**
     * The role flags are set once here from the constructor role; setRole changes only mRole and
     * leaves them as they are. participant is true only for the role string exactly as written.
     */
    init {
        this.context = context
        this.timestamp = timestamp
        this.mRole = role
        isPusher = TextUtils.equals(role, "pusher")
        viewer = TextUtils.equals(role, "viewer")
        participant= TextUtils.equals(role, "paticipant")
    }
}
