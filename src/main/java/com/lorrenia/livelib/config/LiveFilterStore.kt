package com.lorrenia.livelib.config

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.livelib.bean.LiveFilterBean

/**
 * The style filter and the beauty set that the host last chose, kept on the device; none until
 * the host chooses one (the room then uses its defaults).
 */
object LiveFilterStore {

    private const val KEY_STYLE = "style_filter"
    private const val KEY_BEAUTY = "beauty_filter"

    private val prefs
        get() = App.INSTANCE.getSharedPreferences("live_filters", Context.MODE_PRIVATE)

    fun getStyleFilter(): LiveFilterBean? = read(KEY_STYLE)

    fun getBeautyFilter(): LiveFilterBean? = read(KEY_BEAUTY)

    private fun read(key: String): LiveFilterBean? =
        prefs.getString(key, null)?.let { JsonUtils.fromJson(it, LiveFilterBean::class.java) }
}
