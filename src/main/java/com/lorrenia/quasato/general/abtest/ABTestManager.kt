/*
 * Keeps the in-memory table of A/B test configs keyed by test id and answers which value applies
 * to the current user. loadAndSync first fills the table from saved preferences, taking only ids
 * that appear both in the remote list and in the app's supported-id resource. It then starts
 * SyncABTestIntentService when at least six hours have passed since the last recorded sync, and
 * that service writes fresh configs back into the same map. Reads keep only configs inside their
 * time window whose bucket is not 0.
 */
package com.lorrenia.quasato.general.abtest

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object ABTestManager {
    /**
     * Written from Rx IO threads by SyncABTestIntentService while other callers read it.
     */
    val testConfigMap = ConcurrentHashMap<String, ABTestConfigModel>()

    fun getTestValue(testId: String): String? {
        val configModel = getConfigModel(testId)
        return configModel?.takeIf {
            val currentTime = System.currentTimeMillis()
            // Begin and end are seconds and are scaled to milliseconds, with a missing value taken
            // as 0. For example, begin 100 and end 200 make the config valid from 100000 to 200000
            // ms, while a missing end rejects it.
            currentTime >= (it.beginTestTime ?: 0) * 1000
                    && currentTime <= (it.endTestTime ?: 0) * 1000
        }?.takeIf {
            //bucketId 为0 时不返回配置
            it.bucketId != 0
        }?.testValue
                ?.configList
                ?.find {
                    // The result is null when no item matches the user's bucket or when any
                    // earlier step produced null.
                    it.bucketId == configModel?.bucketId
                }?.configValue
    }

    fun getConfigModel(testId: String) = testConfigMap[testId]

    fun loadAndSync() {
        Logger.i("load local cache!!!")
        loadLocalCache()
        // takeIf turns false into null, and startSyncService returns Unit, which is not null. So
        // the comparison with null is true only when no sync was started.
        if (shouldSync().takeIf { it }?.also {
                    Logger.i("start sync ABTest config!!!")
                }?.let {
                    startSyncService()
                } == null) {
            Logger.i("Need not sync ABTest config!!!")
        }
    }

    /**
     * Gives a JSON array of test_id and bucket_id pairs for the valid configs, or null when there
     * are none. A missing id becomes an empty string and a missing bucket becomes 0.
     */
    fun toLogJson(): String? = getValidConfigs().takeIf {
        it.isNotEmpty()
    }?.map { LogABTestModel(testId = it.testValue?.testId ?: "", bucketId = it.bucketId ?: 0) }
            ?.let { GsonUtils.getGson().toJson(it) }


    fun getValidConfigs(): List<ABTestConfigModel> {
        val currentTime = System.currentTimeMillis()
        return testConfigMap.values.filter {
            currentTime >= (it.beginTestTime ?: 0) * 1000
                    && currentTime <= (it.endTestTime ?: 0) * 1000
        }.filter {
            //排除 bucketId 为0 的配置
            it.bucketId != 0
        }
    }

    //读取本地缓存
    private fun loadLocalCache() {
        val testIdArray: List<String>? = GsonUtils.getGson().fromJson(ABTestPreferences.remoteTestingIds, ConfigIdListTypeToken().type)
        val validTestIdArray: Array<String> = ResourceUtils.getStringArray(R.array.abtest_support_ids)

        // A null parse result counts as an empty list, so then nothing is loaded.
        val efficaciousTestIds: List<String> = (testIdArray ?: emptyList<String>()).intersect(validTestIdArray.asList()).toList()
        efficaciousTestIds.forEach {
            ABTestPreferences.loadConfig(it)?.also { configModel ->
                testConfigMap[it] = configModel
            }
        }
        Logger.i("testConfigMap:${testConfigMap.toString()}")
    }

    private fun startSyncService() {
        App.INSTANCE.applicationContext
                .startService(Intent(App.INSTANCE.applicationContext, SyncABTestIntentService::class.java))
    }

    /**
     * 六小时同步一次
     */
    private fun shouldSync(): Boolean {
        val INTERVAL_TIME_MS = 6 * 60 * 60 * 1000L
        Logger.i("INTERVAL_TIME_MS:${System.currentTimeMillis() - ABTestPreferences.lastSyncTimeMs}")
        // The interval is 6 * 60 * 60 * 1000 = 21,600,000 ms. With the default lastSyncTimeMs of
        // 0, the first call syncs.
        return if (System.currentTimeMillis() - ABTestPreferences.lastSyncTimeMs >= INTERVAL_TIME_MS) true else false
    }

    /**
     * The subclass keeps the generic List<String> type available to Gson at runtime.
     */
    private class ConfigIdListTypeToken : TypeToken<List<String>>() {}
}
