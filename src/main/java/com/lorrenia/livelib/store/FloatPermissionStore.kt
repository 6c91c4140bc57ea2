package com.lorrenia.livelib.store

import android.content.Context
import com.lorrenia.framework.App

/** The user's answers to the live room's float window prompt: how many, and when the last was. */
object FloatPermissionStore {

    private val prefs
        get() = App.INSTANCE.getSharedPreferences("live_float_permission", Context.MODE_PRIVATE)

    var lastTime: Long
        get() = prefs.getLong("last_time", 0L)
        set(value) = prefs.edit().putLong("last_time", value).apply()

    var count: Int
        get() = prefs.getInt("count", 0)
        set(value) = prefs.edit().putInt("count", value).apply()
}
