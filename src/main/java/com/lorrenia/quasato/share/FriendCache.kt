/*
 * Keeps a short per-user list of recent friends in SharedPreferences, with each friend stored as
 * Gson JSON in its own numbered slot. The preference getter reopens the file whenever the current
 * user id changes, so reads and writes go to the file of the user who is signed in at that moment.
 * saveFriends puts new entries ahead of the stored ones and writes at most five unique ids, and
 * loadFriends reads those same five slots back.
 */
package com.lorrenia.quasato.share

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.quasato.share.model.FriendModel
import com.lorrenia.quasato.user.UserPreferences

object FriendCache {
    @Volatile
    private var prefs: SharedPreferences? = null
    @Volatile
    private var cachedUserId = UserPreferences.instance.currentUserId
    private val gson = GsonUtils.getGson()

    private val preference: SharedPreferences
        get() {
            // The check is repeated inside the lock so that two threads noticing a user switch
            // open the file and update cachedUserId only once.
            if (cachedUserId != UserPreferences.instance.currentUserId || prefs == null) {
                synchronized(FriendCache::class.java) {
                    if (cachedUserId != UserPreferences.instance.currentUserId || prefs == null) {
                        val userId = UserPreferences.instance.currentUserId
                        prefs = App.INSTANCE.getSharedPreferences("share_cache_$userId", Context.MODE_PRIVATE)
                        cachedUserId = userId
                    }
                }
            }
            return prefs!!
        }

    fun saveFriends(users: List<FriendModel>) {
        val finalList = ArrayList<FriendModel>()
        finalList.addAll(users)
        finalList.addAll(loadFriends())
        val editor = preference.edit()
        // Example: new [A, B] and stored [B, C, D, E, F] merge to A, B, C, D, E, so F is dropped
        // and the new entries come first.
        finalList.distinctBy { it.id }.take(5).forEachIndexed { index, friend ->
            editor.putString("stored_prefix_$index", gson.toJson(friend))
        }
        editor.apply()
    }

    fun loadFriends(): List<FriendModel> {
        val list = ArrayList<FriendModel>()
        for (i in 0..4) {
            val content = preference.getString("stored_prefix_$i", null)

            try {
                // A missing slot gives null and Gson returns null for it, while malformed JSON
                // throws and that slot is skipped.
                gson.fromJson(content, FriendModel::class.java)?.let { list.add(it) }
            } catch (e: Exception) {

            }
        }
        return list.distinctBy { it.id }
    }
}
