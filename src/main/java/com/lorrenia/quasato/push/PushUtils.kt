/*
 * Top-level helpers that key and read the per-key show counts in ShowTimesManager.showTimesCache,
 * plus a calendar-day comparison.
 */
package com.lorrenia.quasato.push

import com.lorrenia.quasato.push.db.NotificationQueue
import java.util.Calendar
import java.util.Date

fun buildRecordKey(bean: NotificationQueue): String {
    val type = bean.type
    val isStranger = bean.isStranger
    // Only isStranger 0 gets its own key; e.g. type 5 with isStranger 1 gives "5_other".
    return if (isStranger == 0) "${type}_0" else "${type}_other"
}

fun getShowTimes(key : String): ShowTimesBean {
    val showTimes = ShowTimesManager.showTimesCache[key]
    // A missing key gets a zero bean with timestamp 0 stored in the cache; a stale one has its
    // count cleared in place, with its timestamp unchanged and nothing saved.
    if (showTimes==null) {
        val newRecord = ShowTimesBean()
        ShowTimesManager.showTimesCache[key] = newRecord
        return newRecord
    }
    if (!isSameDay(showTimes.timestamp,System.currentTimeMillis())) {
        showTimes.count=0
    }
    return showTimes
}



fun isSameDay(a: Long, b: Long): Boolean {
    val calDateA = Calendar.getInstance()
    calDateA.time = Date(a)

    val calDateB = Calendar.getInstance()
    calDateB.time = Date(b)

    // Compares year and day of year in the default time zone, so local midnight separates days.
    return (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
            && calDateA.get(Calendar.DAY_OF_YEAR) == calDateB
            .get(Calendar.DAY_OF_YEAR))
}
