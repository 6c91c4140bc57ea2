/*
 * Live-room analytics events are built and sent through EventLogger. logWatchResult reports at
 * most once per LiveModel by setting a flag on the model. The other log functions return early
 * while LiveManager's live id is 0. Otherwise they add network, live id and broadcaster id to the
 * map before sending, and they differ in which EventLogger call and type they use. logWatchStats
 * gathers an audience member's playback figures, and reset clears them on the current model.
 */
package com.lorrenia.livelib.room

import android.util.Log
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import java.util.HashMap

object LiveWatchLogger {

    /**
     * 记录观看结果统计
     */
    fun logWatchResult(liveModel: LiveModel?, action: String?, resultCode: Int) {
        // The guards run in order; when no model exists, the result was already reported, or the
        // stream start time is -1, nothing is sent and the flag is left unchanged.
        if (liveModel == null) return
        if (liveModel.isWatchResultRecord) return  //防止多次上报
        if (liveModel.live_stream_start_time == -1L) return

        // The flag is set before the event is built, so any later call for the same model stops at
        // the second guard.
        liveModel.isWatchResultRecord = true

        val params = HashMap<String, Any?>()
        params["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
        params["live_id"] = liveModel.live_id
        // When the model has no creator, an empty string is sent.
        params["broadcaster_id"] = liveModel.creator?.userID ?: ""
        params["stream_type"] = liveModel.stream_type
        params["result"] = liveModel.result
        params["video_load_time"] = liveModel.videoLoadTime
        params["result_code"] = resultCode
        params["source_type"] = liveModel.sourceType

        // The cost time is sent only when an entry start time was recorded; for example, a start
        // time of 5000 and a current time of 8000 give 3000.
        if (liveModel.enter_room_start_time > 0) {
            params["record_cost_time"] = System.currentTimeMillis() - liveModel.enter_room_start_time
        }

        EventLogger.getInstance().logWithType("live_room", "visit", "watch_live", action, params)
    }

    /**
     * 添加公共参数（network, live_id, broadcaster_id）
     */
    private fun addCommonParams(params: MutableMap<String, Any?>) {
        // These keys replace any entries of the same name already in the caller's map.
        params["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
        params["live_id"] = LiveManager.getLiveId()
        params["broadcaster_id"] = LiveManager.getBroadcasterId() ?: ""
    }

    /**
     * 记录事件日志
     */
    fun logEvent(page: String, obj: String, params: MutableMap<String, Any?>? = null, action: String? = "") {
        // While the live id is 0, nothing is logged and a map passed in is left untouched.
        if (LiveManager.getLiveId() == 0L) return
        // A map passed in by the caller is changed in place; otherwise a new HashMap is filled.
        val targetParams = params ?: HashMap()
        addCommonParams(targetParams)
        EventLogger.getInstance().log(page, obj, action, targetParams)
    }

    /**
     * 上报事件日志
     */
    fun logReportEvent(page: String, obj: String, params: MutableMap<String, Any?>? = null, action: String? = "") {
        if (LiveManager.getLiveId() == 0L) return
        val targetParams = params ?: HashMap()
        addCommonParams(targetParams)
        // This works like logEvent but sends through logEventImmediate.
        EventLogger.getInstance().logEventImmediate(page, obj, action, targetParams)
    }

    /**
     * 自定义事件日志
     */
    fun logCustomEvent(
        page: String,
        obj: String,
        params: MutableMap<String, Any?>?,
        action: String?
    ) {
        if (LiveManager.getLiveId() == 0L) return
        val targetParams = params ?: HashMap()
        addCommonParams(targetParams)
        // Custom and broadcasting events differ only in the type string given to logWithType.
        EventLogger.getInstance().logWithType(page, "custom", obj, action, targetParams)
    }

    /**
     * 广播事件日志
     */
    fun logBroadcastingEvent(
        page: String,
        obj: String,
        params: MutableMap<String, Any?>?,
        action: String?
    ) {
        if (LiveManager.getLiveId() == 0L) return
        val targetParams = params ?: HashMap()
        addCommonParams(targetParams)
        EventLogger.getInstance().logWithType(page, "broadcasting", obj, action, targetParams)
    }

    /** The room is left or reset: the current live's watch figures start again. */
    fun reset() {
        // When there is no live model, nothing is reset.
        LiveManager.getLiveModel()?.resetLiveStaticData()
    }

    /**
     * 记录观看统计
     */
    fun logWatchStats() {
        if (LiveManager.getLiveId() == 0L) return
        // Only audience members are reported; for any other role, nothing is sent.
        if (LiveManager.isAudience()) {
            val currentLive = LiveManager.getLiveModel()
            if (currentLive != null) {
                val params = HashMap<String, Any?>()
                params["stream_type"] = currentLive.stream_type
                params["buffer"] = currentLive.buffer
                params["watch_time"] = currentLive.liveTime
                params["live_time"] = currentLive.liveTime
                params["video_load_time"] = currentLive.videoLoadTime
                params["end_type"] = currentLive.end_type
                val bypassBean = LiveManager.getLogBypass()
                // When a bypass bean exists, it adds its own entries to the same map before
                // sending.
                bypassBean?.fillMap(params)
                // Sending through logReportEvent adds the common params, sends at once, and uses
                // an action of "".
                logReportEvent("live_room", "watch_live", params)
                Log.i("live_record", "stream_type:" + currentLive.stream_type)
                Log.i("live_record", "buffer:" + currentLive.buffer)
                Log.i("live_record", "watch_time:" + currentLive.liveTime)
                Log.i("live_record", "video_load_time:" + currentLive.videoLoadTime)
                Log.i("live_record", "end_type:" + currentLive.end_type)
            }
        }
    }

    /**
     * 记录事件日志（使用默认 action）
     */
    fun logEventWithParams(page: String, obj: String, params: MutableMap<String, Any?>?) {
        // The action falls back to logEvent's default of "".
        logEvent(page, obj, params)
    }
}
