/*
 * Stores locker suggestion state in a private preferences file: cache timestamps and the next
 * suggestion kind through property delegates, plus a set of signature strings for each kind.
 * addSignature reads a copy of the set, adds to it and writes it back while holding the object's
 * lock, so two adds can't overwrite each other. hasSignature reads without that lock.
 */
package com.lorrenia.quasato.locker.suggest

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.ArraySet
import com.lorrenia.framework.App
import java.util.Collections

object SuggestStore {

    /**
     * Created on first access, so App.INSTANCE must already be set by then.
     */
    private val mSharedPreferences by lazy {
        App.INSTANCE.getSharedPreferences("suggest_store", Context.MODE_PRIVATE)
    }

    var songCacheTime by PreferenceDelegate("key_song_cache_time", 0L)
    var recordingCacheTime by PreferenceDelegate("key_recording_cache_time", 0L)
    var ktvCacheTime by PreferenceDelegate("key_ktv_cache_time", 0L)
    var liveCacheTime by PreferenceDelegate("key_live_cache_time", 0L)
    //锁屏下次唤醒上屏类型
    var nextShowSuggestKind by PreferenceDelegate("key_next_show_suggest_kind","")

    fun addSignature(kind: String, signature: String) {
        synchronized(this) {
            // A kind with no stored set starts from an empty set.
            val signatures = readSignatures(kind, ArraySet<String>())
            signatures.add(signature)
            // apply updates the in-memory values at once, so a following hasSignature sees the new
            // signature before the disk write ends.
            mSharedPreferences.edit().putStringSet(kind, signatures).apply()
        }
    }

    fun hasSignature(kind: String, signature: String): Boolean {
        return readSignatures(kind, ArraySet<String>()).contains(signature)
    }

    // Returns a mutable copy of the stored set, never the instance held by SharedPreferences
    private fun readSignatures(kind: String, def: Set<String>?): MutableSet<String> {
        val signatures = Collections.synchronizedSet(mSharedPreferences.getStringSet(kind, def))
        return signatures.toMutableSet()
    }

    fun clearKind(kind: String) {
        // Writing null removes the key, so the next read of this kind returns the empty default.
        mSharedPreferences.edit().putStringSet(kind, null).apply()
    }

    /**
     * Points each delegated property above at the suggest_store file.
     */
    class PreferenceDelegate<T : Any>(key:String,defultValue:T) : com.lorrenia.framework.preferences.PreferenceDelegate<T>(key,defaultValue = defultValue) {

        override val preferences: SharedPreferences
            get() = mSharedPreferences
    }
}
