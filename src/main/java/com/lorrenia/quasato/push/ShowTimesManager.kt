/*
 * Keeps the push config list and the per-key daily show counts in memory, loading both from
 * preferences when the object is first used. setPushList persists the config. recordShow bumps a
 * key's count and writes the whole cache back each time. getShowTimes reads today's count without
 * changing the cache. Keys come from the object's own buildRecordKey, which inside this object
 * takes precedence over the top-level function of the same name.
 */
package com.lorrenia.quasato.push

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.push.db.NotificationQueue
import com.lorrenia.quasato.push.db.PushEntry
import com.lorrenia.quasato.user.UserPreferences

object ShowTimesManager {

    var pushList: List<PushEntry> = ArrayList()
        private set

    var showTimesCache: HashMap<String, ShowTimesBean> = HashMap()
        private set

    init {
        loadPushList()
        loadShowTimesCache()
    }

    fun setPushList(list: List<PushEntry>?) {
        // A null list is still written out as JSON null, while the in-memory list is kept.
        AppPreferences.pushConfig = Gsons.defaultGson().toJson(list)
        if (list != null) {
            pushList = list
        }
    }

    fun loadShowTimesCache() {
        try {
            // On a parse failure the exception is printed and the previous cache stays.
            val price = Gsons.defaultGson().fromJson<HashMap<String, ShowTimesBean>>(UserPreferences.pushShowTimes,ShowTimesTypeToken().type)
            showTimesCache = price
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun loadPushList() {
        try {
            val price = Gsons.defaultGson().fromJson<List<PushEntry>>(AppPreferences.pushConfig, PushListTypeToken().type)
            // Null from Gson, e.g. when no config was saved, yields an empty list.
            pushList = price ?: ArrayList()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun recordShow(bean: NotificationQueue) {
        val key = buildRecordKey(bean)
        // On the same day the count goes up by one, else it restarts at 1; e.g. a count of 4 from
        // yesterday becomes 1 today.
        showTimesCache.forEach { (t, u) ->
            if (t == key) {
                if (isSameDay(u.timestamp,System.currentTimeMillis())) {
                    u.count++
                } else {
                    u.count = 1
                }
                u.timestamp = System.currentTimeMillis()
                saveShowTimes()
                return
            }
        }
        showTimesCache[key] = ShowTimesBean(System.currentTimeMillis(),1)
        saveShowTimes()
    }

    /**
     * Counts are kept per category and per how often the push was shown before, as the limits of
     * a category's entry go by the latter.
     */
    fun buildRecordKey(bean: NotificationQueue): String = "${bean.category}_${bean.showCount ?: 0}"

    /** Today's count of the key: one from another day counts as none shown today. */
    fun getShowTimes(key: String): ShowTimesBean {
        val entry = showTimesCache[key]
        // The fresh bean is not put in the cache, so changes to it are not kept.
        return if (entry != null && isSameDay(entry.timestamp, System.currentTimeMillis())) entry else ShowTimesBean(System.currentTimeMillis(), 0)
    }

    private fun isSameDay(first: Long, second: Long): Boolean = DateUtils2.isSameDay(first, second)

    fun saveShowTimes() {
        // Writes the whole cache as JSON, so each recorded show rewrites every key.
        UserPreferences.pushShowTimes = Gsons.defaultGson().toJson(showTimesCache)
    }
}
