/*
 * Keeps the cached COS credential JSON in a SharedPreferences file named after the current user,
 * so each user id has its own cache and a user switch reads a different, possibly empty, file.
 */
package com.lorrenia.quasato.uploader.version2.cos

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.framework.utils.Logger

object CosPreferences {
    fun save(key: String, value: String?) {
        getPreferences().edit().putString(key, value).apply()
    }

    fun load(key: String, defaultVale: String?): String? {
        return getPreferences().getString(key, defaultVale)
    }

    fun saveCredential(credentialJsonStr: String) {
        Logger.debug("userIdStr222:$userId")
        save(KEY_COS_CREDENTIAL_PREFIX, credentialJsonStr)
    }

    fun loadCredential(): String? {
        return load(KEY_COS_CREDENTIAL_PREFIX, null)
    }

    private fun getPreferences(): SharedPreferences {
        // The file name is the prefix plus the user id, which is read again on every call; when
        // the bridge returns null the id "-1" is used.
        return App.INSTANCE.getSharedPreferences("$PREMIUMPROMO_PREFIX$userId", Context.MODE_PRIVATE)
    }

    /**
     * Computed on each access rather than stored.
     */
    val userId: String
        get() {
            val userIdStr = (PreferenceStore.LogBridge.call("user", "/getUserId") ?: "-1").toString()
            Logger.debug("userIdStr:$userIdStr")
            return userIdStr
        }

    private const val PREMIUMPROMO_PREFIX =
        "sm_cos_uploader_"
    private const val KEY_COS_CREDENTIAL_PREFIX =
        "key_cos_credential"
}
