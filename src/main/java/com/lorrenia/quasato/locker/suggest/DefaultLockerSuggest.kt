package com.lorrenia.quasato.locker.suggest

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.quasato.locker.domain.config.LockerConfig

/**
 * The lock screen setting as the settings page switches it, kept in the suggestion store's file;
 * on until the user turns it off.
 */
class DefaultLockerSuggest : LockerConfig {
    private val preferences by lazy { App.INSTANCE.getSharedPreferences("suggest_store", Context.MODE_PRIVATE) }

    override var isEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, true)
        set(value) {
            preferences.edit().putBoolean(KEY_ENABLED, value).apply()
        }

    private companion object {
        const val KEY_ENABLED = "key_locker_enabled"
    }
}
