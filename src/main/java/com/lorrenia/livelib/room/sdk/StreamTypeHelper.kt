/*
 * Decides which live stream types are in effect and lets the saved list be edited. When neither
 * debug mode nor the development preference is on, the full supported list from LivePusher
 * applies. Otherwise the list saved in LiveConfigHolder applies. containsStreamType checks names
 * against whichever list is active.
 */
package com.lorrenia.livelib.room.sdk

import android.text.TextUtils
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.livelib.cache.LiveConfigHolder

object StreamTypeHelper {

    /**
     * Null or empty input is never contained, and matching is exact through TextUtils.equals.
     */
    fun containsStreamType(streamType: String?): Boolean {
        if (streamType == null || streamType.isEmpty()) {
            return false
        }
        val list = this.activeStreamTypes
        for (i in list.indices) {
            if (TextUtils.equals(list[i], streamType)) {
                return true
            }
        }
        return false
    }

    /**
     * 获取所有的直播流类型
     */
    val streamTypes: List<String>
        get() = LivePusher.STREAM_TYPE_ALL_SUPPORT

    /**
     * 获取用户保存的直播流类型
     */
    val savedStreamTypes: List<String>
        get() = LiveConfigHolder.getSavedStreamTypes() ?: ArrayList()

    val activeStreamTypes: List<String>
        get() = if (!AppConfig.isDebugMode() && !AppPreferences.developmentEnable) streamTypes else savedStreamTypes

    fun setStreamTypeEnabled(streamType: String, isEnable: Boolean) {
        // Works on a copy, so the stored list changes only through saveStreamTypes. Enabling a
        // type already present, or disabling one that is absent, still saves the unchanged list.
        val originStreamTypes = ArrayList<String>(savedStreamTypes)
        if (isEnable) {
            if (!originStreamTypes.contains(streamType)) {
                originStreamTypes.add(streamType)
            }
        } else if (originStreamTypes.contains(streamType)) {
            originStreamTypes.remove(streamType)
        }
        LiveConfigHolder.saveStreamTypes(originStreamTypes)
    }

}
