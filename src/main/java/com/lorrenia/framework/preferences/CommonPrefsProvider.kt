/*
 * Hands out the app's private "common" SharedPreferences, callable directly or as a () ->
 * SharedPreferences function value.
 */
package com.lorrenia.framework.preferences

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App

internal object CommonPrefsProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = getPreferences()

    fun getPreferences(): SharedPreferences = App.INSTANCE.getSharedPreferences("common", Context.MODE_PRIVATE)
}
