/*
 * Stores A/B test state in the private "abtest" SharedPreferences file. It keeps the last sync
 * time, the JSON list of remote test ids, and one Gson JSON copy of each config under the key
 * test_id_<id>. The two properties go through SharedPrefProperty, which points the framework's
 * PreferenceDelegate at this same file.
 */
package com.lorrenia.quasato.general.abtest

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.PreferenceDelegate
import com.lorrenia.framework.utils.GsonUtils

object ABTestPreferences {
    private val lastSyncTimePref = SharedPrefProperty("last_sync_time_ms", 0L)
    private val remoteTestingIdsPref = SharedPrefProperty("remote_testing_ids", "")

    var lastSyncTimeMs by lastSyncTimePref

    val remoteTestingIds by remoteTestingIdsPref

    /**
     * Opened lazily on first use by either delegate or by the config methods.
     */
    private val mSharedPreferences by lazy { App.INSTANCE.getSharedPreferences("abtest", Context.MODE_PRIVATE) }
    fun saveConfig(testId: String, configModel: ABTestConfigModel) {
        mSharedPreferences.edit()
                .putString("test_id_$testId", GsonUtils.getGson().toJson(configModel))
                .apply()
    }

    /**
     * When nothing is saved for the id, the stored string is null and the result is null.
     */
    fun loadConfig(testId: String): ABTestConfigModel? {
        return GsonUtils.getGson().fromJson<ABTestConfigModel>(
                mSharedPreferences.getString("test_id_$testId", null),
                object : TypeToken<ABTestConfigModel>() {}.type)
    }

    class SharedPrefProperty<T>(key: String, defaultValue: T) : PreferenceDelegate<T>(key, defaultValue) {
        override val preferences: SharedPreferences get() = mSharedPreferences
    }
}
