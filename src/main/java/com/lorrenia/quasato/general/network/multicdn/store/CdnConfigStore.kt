/*
 * Persists the multi-CDN state in one preferences file. Config lists and best test results are
 * stored as JSON strings through the generic read and write helpers. The refresh and speed-test
 * timestamps are stored as plain longs.
 */
package com.lorrenia.quasato.general.network.multicdn.store

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.quasato.general.network.multicdn.model.CdnConfig
import com.lorrenia.quasato.general.network.multicdn.model.CdnTestResult

/**
 * The CDN configs, the last test's winners and the times of the last refresh and test, kept in
 * shared preferences.
 */
object CdnConfigStore {

    private const val PREFS = "multi_cdn"
    private const val KEY_CONFIGS = "configs"
    private const val KEY_BEST = "best_results"
    private const val KEY_REFRESH_TIME = "last_refresh_time"
    private const val KEY_TEST_TIME = "last_speed_test_time"

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = App.INSTANCE.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The function is reified so TypeToken<T> keeps the full generic type, such as
     * List<CdnConfig>. A missing key and JSON that Gson cannot parse both give null.
     */
    private inline fun <reified T> read(key: String): T? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun write(key: String, value: Any?) {
        // A null value removes the key, so a later read finds nothing stored and returns null.
        prefs.edit().apply { if (value == null) remove(key) else putString(key, gson.toJson(value)) }.apply()
    }

    fun savedConfigs(): List<CdnConfig>? = read<List<CdnConfig>>(KEY_CONFIGS)

    fun saveCdnConfigs(configs: List<CdnConfig>?) = write(KEY_CONFIGS, configs)

    fun loadBestCdnResults(): List<CdnTestResult>? = read<List<CdnTestResult>>(KEY_BEST)

    /** Null forgets the winners. */
    fun saveBestCdnResults(results: List<CdnTestResult>?) = write(KEY_BEST, results)

    /**
     * This is 0 when no refresh time was ever stored, and the same holds for the speed-test time
     * below.
     */
    fun lastRefreshTime(): Long = prefs.getLong(KEY_REFRESH_TIME, 0L)

    fun setLastRefreshTime(time: Long) = prefs.edit().putLong(KEY_REFRESH_TIME, time).apply()

    fun lastSpeedTestTime(): Long = prefs.getLong(KEY_TEST_TIME, 0L)

    fun setLastSpeedTestTime(time: Long) = prefs.edit().putLong(KEY_TEST_TIME, time).apply()
}
