/*
 * Property delegate that reads and writes one SharedPreferences key. On read it picks the getter
 * from the runtime type of the default value, and on write it picks the putter from the type of
 * the new value. Subclasses supply the preferences; when they return null, reads yield the default
 * and writes are dropped. Only String, Boolean, Int, Long and Float are handled; a null or other
 * value throws IllegalArgumentException.
 */
package com.lorrenia.framework.preferences

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceDelegate<T: Any?>(
        private val key: String,
        private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    abstract val preferences: SharedPreferences?

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = preferences?.run {
        when (defaultValue) {
            is String -> getString(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Long -> getLong(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }
    } as T ?: defaultValue

    /**
     * Each write opens its own editor and commits it with apply(), which saves asynchronously.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences?.run {
            edit().apply {
                when (value) {
                    is String -> putString(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    else -> throw IllegalArgumentException("This type can be saved into Preferences")
                }
            }.apply()
        }
    }
}
