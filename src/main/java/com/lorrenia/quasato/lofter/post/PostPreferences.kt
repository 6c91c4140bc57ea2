/*
 * Wraps the private sm_capture_post SharedPreferences file and stores whether captures are saved
 * to the album, which defaults to true when never set.
 */
package com.lorrenia.quasato.lofter.post

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App

object PostPreferences {
    @JvmStatic
    fun getPreferences(): SharedPreferences = App.INSTANCE.getSharedPreferences("sm_capture_post", Context.MODE_PRIVATE)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = getPreferences().edit().putBoolean(key, value).apply()
    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean? = getPreferences().getBoolean(key, def)

    @JvmStatic
    fun isSaveToAlbum(): Boolean = getBoolean("key_save_to_album", true) ?: false
    @JvmStatic
    fun setSaveToAlbum(save: Boolean) = putBoolean("key_save_to_album", save)

}
