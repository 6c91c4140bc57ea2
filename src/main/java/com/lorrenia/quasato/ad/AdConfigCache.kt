/*
 * Reads the cached ad configuration list from a private preferences file named "ads", which is
 * opened lazily on first access, and parses its stored JSON with Gson.
 */
package com.lorrenia.quasato.ad

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.quasato.bean.AdConfigBean

object AdConfigCache {

    private val preferencesLazy = lazy {
        App.INSTANCE.getSharedPreferences("ads", Context.MODE_PRIVATE)
    }

    private val mSharedPreferences: SharedPreferences
        get() = preferencesLazy.value


    fun getAdConfigs() :List<AdConfigBean>? {
        val json = mSharedPreferences.getString("ads_config",null)
        // A missing or empty stored string returns null, not an empty list.
        return if (!TextUtils.isEmpty(json)) Gson().fromJson<List<AdConfigBean>>(json, object : TypeToken<List<AdConfigBean>>() {}.type) else null
    }
}
