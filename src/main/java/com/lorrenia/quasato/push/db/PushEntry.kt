package com.lorrenia.quasato.push.db

import com.google.gson.annotations.SerializedName

/**
 * The server's show rule for one push category: whether it may show while the app is in front
 * (flag "1"), and how many pushes of it may show a day and in one pass. The limits are listed by
 * how often an item was already shown; the last one holds beyond the list, -1 means no limit.
 */
class PushEntry {
    @SerializedName("category")
    var category: String? = null

    @SerializedName("flag")
    var flag: String? = null

    @SerializedName("daily_limits")
    var dailyLimits: List<Int>? = null

    @SerializedName("session_limits")
    var sessionLimits: List<Int>? = null

    fun dailyLimit(showCount: Int): Int = limitAt(dailyLimits, showCount)

    fun sessionLimit(showCount: Int): Int = limitAt(sessionLimits, showCount)

    private fun limitAt(limits: List<Int>?, showCount: Int): Int {
        if (limits.isNullOrEmpty()) {
            return -1
        }
        return limits[showCount.coerceIn(0, limits.size - 1)]
    }
}
