/*
 * Keeps a short per-user list of recent searches in memory and mirrors it in a SharedPreferences
 * file keyed by search term, with Long times as values. Both public methods lock on the object.
 * When UserManager says the cached ID is not the current user, they first reload the store and
 * list for that user. addHistory updates or appends an entry, writes it through, sorts and drops
 * the entry at the size limit.
 */
package com.lorrenia.quasato.contentclassify.topic.search

import android.content.Context
import android.text.TextUtils
import com.lorrenia.framework.App
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.user.UserManager

internal object SearchHistoryManager {

    private var store: HistoryStore? = null
    private var userId: String? = null
    private var historyList: MutableList<SearchHistoryBean>? = null
    private var defaultMaxSize: Int = 5
    private const val HISTORY_KEY = "search_history"
    private var PREFS_NAME: String = "search_history_topic"
    private var DEFAULT_USER: String = "default_user"
    private var maxSize: Int = defaultMaxSize
    private var prefsPrefix: String = PREFS_NAME

    @Synchronized
    private fun initStore() {
        userId = UserManager.getUserId()
        if (TextUtils.isEmpty(userId)) {
            userId = DEFAULT_USER
        }
        // One file per user, e.g. search_history_topic_42 for ID 42; a blank ID shares
        // default_user's file.
        store = HistoryStore(App.INSTANCE, "${prefsPrefix}_$userId")
        loadHistory()
    }

    private fun loadHistory() {
        historyList = mutableListOf()
        // A stored value that is not a Long makes this cast throw.
        store!!.getAll().forEach { (key, value) ->
            historyList!!.add(SearchHistoryBean(key, value as Long))
        }
        historyList!!.sort()
    }

    @Synchronized
    fun getHistory(): MutableList<SearchHistoryBean> {
        if (!UserManager.isCurrentUser(userId))
            initStore()
        // Returns a copy, so callers cannot change the cached list.
        return ArrayList(historyList!!)
    }


    @Synchronized
    fun addHistory(item: SearchHistoryBean) {
        if (!UserManager.isCurrentUser(userId))
            initStore()
        if (historyList == null) return
        // A match by the bean's equals keeps its slot and only takes the new time; the file entry
        // is overwritten under the same name.
        val index = historyList!!.indexOf(item)
        if (index != -1) {
            historyList!![index].time = item.time
        } else {
            historyList!!.add(item)
        }
        store!!.putItem(item.name, item.time)
        historyList!!.sort()
        // Drop the entry past the size limit
        if (historyList!!.size > maxSize) {
            // With maxSize 5, six sorted entries lose the one at index 5 from both list and file;
            // only one entry is dropped per call.
            removeHistoryAt(maxSize)
        }
    }

    private fun removeHistoryAt(index: Int) {
        if (!UserManager.isCurrentUser(userId))
            initStore()
        if (index > -1 && index < historyList!!.size) {
            val item = historyList!![index]
            store!!.removeItem(item.name)
            historyList!!.removeAt(index)
        }
    }

    private class HistoryStore constructor(context: Context, name: String) {
        private val prefs =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)

        fun getAll(): Map<String, *> {
            return prefs.all
        }

        fun putItem(key: String, value: Long?) {
            val edit = prefs.edit()
            edit.putLong(key, value!!)
            edit.apply()
        }

        fun removeItem(key: String) {
            val edit = prefs.edit()
            edit.remove(key)
            edit.apply()
        }
    }
}
