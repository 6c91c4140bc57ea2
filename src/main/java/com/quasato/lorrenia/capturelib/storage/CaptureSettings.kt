/*
 * Stores capture options in the private "sm_capture" SharedPreferences file. Generic put/get
 * wrappers write with apply and read with caller-supplied defaults; the named helpers fix the keys
 * and default every flag to false. Filter and beauty settings are RecordFilterBean objects saved
 * as Gson JSON strings and parsed back on read.
 */
package com.quasato.lorrenia.capturelib.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.video.model.RecordFilterBean

object CaptureSettings {

    /**
     * Fetched from App.INSTANCE on each access rather than cached in a field.
     */
    @JvmStatic
    val preferences: SharedPreferences
        get() {
            return App.INSTANCE.getSharedPreferences("sm_capture", Context.MODE_PRIVATE)
        }

    @JvmStatic
    fun putString(key: String, value: String) {
        // apply writes to disk asynchronously, but later reads through preferences see the new
        // value at once.
        preferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String? {
        return preferences.getString(key, defaultValue)
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return preferences.getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun hasShownAddBgmTip(): Boolean {
        return getBoolean("key_has_show_add_bgm_tip", false) ?: false
    }

    @JvmStatic
    fun setDittoSupported(isSupported: Boolean) {
        // Callers set this flag; isDittoSupported reads it back as false until then.
        putBoolean("key_is_support_ditto", isSupported)
    }

    @JvmStatic
    fun isDittoSupported(): Boolean {
        return getBoolean("key_is_support_ditto", false) ?: false
    }

    @JvmStatic
    fun isDittoGuideShowed(): Boolean {
        return getBoolean("key_ditto_guide_showed", false) ?: false
    }

    @JvmStatic
    fun setDittoGuideShowed() {
        // Only ever sets the flag to true; nothing here resets it.
        putBoolean("key_ditto_guide_showed", true)
    }


    /**
     * Serialization errors are only logged, leaving the previously stored JSON in place.
     */
    fun setRecordVideoFilter(recordFilterBean: RecordFilterBean) {
        try {
            val jsonString = Gsons.defaultGson().toJson(recordFilterBean)
            putString("key_record_video_filter", jsonString)
        } catch (e: Exception) {
            Logger.e("setRecordVideoFilter failed!!!", e)
        }
    }

    /**
     * Only JsonSyntaxException is caught; other exceptions from parsing reach the caller.
     */
    fun getRecordVideoFilter(): RecordFilterBean? {
        return try {
            val jsonString = getString("key_record_video_filter", "")
            Gsons.defaultGson().fromJson(jsonString, RecordFilterBean::class.java)
        } catch (e: JsonSyntaxException) {
            Logger.e("getRecordVideoFilter failed!!!", e)
            null
        }
    }

    /**
     * Same pattern as the filter setter, under its own key so filter and beauty are stored apart.
     */
    fun setRecordVideoBeauty(recordFilterBean: RecordFilterBean) {
        try {
            val jsonString = Gsons.defaultGson().toJson(recordFilterBean)
            putString("key_record_video_beauty", jsonString)
        } catch (e: Exception) {
            Logger.e("setRecordVideoBeauty failed!!!", e)
        }
    }

    fun getRecordVideoBeauty(): RecordFilterBean? {
        return try {
            val jsonString = getString("key_record_video_beauty", "")
            Gsons.defaultGson().fromJson(jsonString, RecordFilterBean::class.java)
        } catch (e: JsonSyntaxException) {
            Logger.e("getRecordVideoBeauty failed!!!", e)
            null
        }
    }

}
