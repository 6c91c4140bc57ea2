/*
 * Collects one PK's timing for reporting. recordStart and recordEnd stamp wall-clock milliseconds
 * and keep their difference. getReportMap turns the values into strings and adds error_code only
 * when errorCode is non-empty.
 */
package com.lorrenia.livelib.room.pk

import android.text.TextUtils
import java.util.HashMap

/**
 *  PK上报打点数据
 */
class PkReportData {
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var totalTime: Long = 0
    var errorCode: String = ""
    fun recordStart() {
        startTime = System.currentTimeMillis()
    }

    fun recordEnd() {
        endTime = System.currentTimeMillis()
        // If recordStart never ran, startTime is zero and totalTime equals endTime.
        totalTime = endTime - startTime
    }

    fun getReportMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["pk_start_time"] = startTime.toString()
        map["pk_end_time"] = endTime.toString()
        map["pk_total_time"] = totalTime.toString()
        if (!TextUtils.isEmpty(errorCode)) {
            map["error_code"] = errorCode
        }
        return map
    }
}
