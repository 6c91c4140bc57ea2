/*
 * Sends tracking-log commands (record a log, upload, change the record cap) as route strings
 * through PreferenceStore.LogBridge to the "app" target. It also builds start and duration maps
 * for timed events. uploadLogAsync posts one shared task to the main thread, and that task makes
 * the same bridge upload call.
 */
package com.lorrenia.framework.log

import com.lorrenia.framework.module.bridge.PreferenceStore
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 埋点上传等功能的管理器
 */
object LogManager {

    /**
     * 在主线程上传日志
     */
    fun uploadLogAsync() {
        // scheduleDirect returns at once and the upload runs later on the main thread, so this can
        // be called from any thread.
        AndroidSchedulers.mainThread().scheduleDirect(UploadLogTask)
    }

    /**
     * 记录日志
     */
    fun recordLog(rInfo: String?,
                  dataSource: String?,
                  index: String?,
                  log: String?,
                  extraParams: Map<String, Any?>?) {
        PreferenceStore.LogBridge.call("app", "/log/recordLog", rInfo, dataSource, index, log,
            extraParams)
    }

    /**
     * 上传日志
     */
    fun uploadLog() {
        PreferenceStore.LogBridge.call("app", "/log/uploadLog")
    }

    /**
     * 更新最多记录的条数
     */
    fun setMaxRecordCount(newCount: Int) {
        PreferenceStore.LogBridge.call("app", "/log/updateMaxRecordCount", newCount)
    }

    /**
     * The time parameters of something that began at startTime (ms): its start and how long it lasted.
     */
    fun getTimeParams(startTime: Long): MutableMap<String, Any?> =
        mutableMapOf("start_time" to startTime, "duration" to System.currentTimeMillis() - startTime)

    /**
     * One instance is reused for every scheduled upload.
     */
    private object UploadLogTask : Runnable {
        override fun run() {
            LogManager.uploadLog()
        }
    }
}
