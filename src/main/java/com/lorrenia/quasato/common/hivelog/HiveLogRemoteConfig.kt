/*
 * Holds remote rules that say which log events match by type, page and object. The rules are
 * loaded from JSON in AppPreferences on first use of the object, replaced and saved by
 * updateConfigs, and queried by matches.
 */
package com.lorrenia.quasato.common.hivelog

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.bean.HiveLogConfigBean
import java.util.concurrent.CopyOnWriteArrayList

object HiveLogRemoteConfig {

    /**
     * Volatile because updateConfigs swaps the reference; the copy-on-write list lets matches
     * iterate while clear runs.
     */
    @Volatile
    private var configs = CopyOnWriteArrayList<HiveLogConfigBean>()

    init {
        val configList = readConfig()
        configList?.let {
            configs.addAll(it)
        }
    }

    fun updateConfigs(configList: List<HiveLogConfigBean>?) {
        // A null or empty list clears the rules and stores an empty string, so readConfig returns
        // null on the next start.
        if (configList.isNullOrEmpty()) {
            configs.clear()
        } else {
            configs = CopyOnWriteArrayList(configList)
        }
        writeConfig(configList)
    }

    /**
     * Fields compare with ==, so a null argument matches only entries whose field is also null.
     */
    fun matches(type: String?, page: String?, obj: String?): Boolean {
        return configs.any {
            it.type == type && it.page == page && it.obj == obj
        }
    }

    private fun writeConfig(configList: List<HiveLogConfigBean>?) {
        if (configList.isNullOrEmpty()) {
            AppPreferences.logRemoteConfig = ""
            return
        }
        try {
            AppPreferences.logRemoteConfig = GsonUtils.getInstance().toJson(configList)
        } catch (e: Exception) {
            Logger2.e("LogRemoteConfig", "writeConfig fail ${e.message}")
        }
    }

    private fun readConfig(): List<HiveLogConfigBean>? {
        val json = AppPreferences.logRemoteConfig
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            // Bad JSON is logged and treated as having no rules.
            GsonUtils.getInstance().fromJson(json, HiveLogConfigListType().type)
        } catch (e: Exception) {
            Logger2.e("LogRemoteConfig", "readConfig fail ${e.message}")
            null
        }
    }


    class HiveLogConfigListType : TypeToken<List<HiveLogConfigBean>>()
}
