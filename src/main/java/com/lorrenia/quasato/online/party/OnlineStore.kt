/*
 * Keeps two boolean flags in a private SharedPreferences file that is opened lazily through the
 * application instance on first access. Each property is delegated to PreferenceProperty.
 * PreferenceProperty only overrides where PreferenceDelegate gets its preferences from.
 */
package com.lorrenia.quasato.online.party

import android.content.Context
import android.content.SharedPreferences
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.PreferenceDelegate

object OnlineStore {

    private val mSharedPreferences: SharedPreferences by lazy {
        App.INSTANCE.getSharedPreferences("online_store", Context.MODE_PRIVATE)
    }

    /**
     * Reads as true until a value is written.
     */
    var rpTipsStore: Boolean by PreferenceProperty("key_rp_tips", true)

    /**
     * 控制"快捷發送"礼物提示是否显示
     * true: 不显示
     * false: 显示
     * */
    var isQuickSendGiftNotRemind: Boolean by PreferenceProperty("is_quick_send_gift_not_remind", false)

    class PreferenceProperty<T>(key: String, default: T) : PreferenceDelegate<T>(key, default) {
        override val preferences: SharedPreferences
            get() = mSharedPreferences
    }
}
