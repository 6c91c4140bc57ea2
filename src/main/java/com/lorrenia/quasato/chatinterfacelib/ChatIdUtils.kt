/*
 * Turns null or empty chat user ids into an empty string and returns any other id unchanged, for
 * both kinds of id.
 */
package com.lorrenia.quasato.chatinterfacelib

import android.text.TextUtils

object ChatIdUtils {

    @JvmStatic
    fun normalizeSmUserId(smUserId: String?): String {
        if (smUserId.isNullOrEmpty()) return ""
        return smUserId
    }

    @JvmStatic
    fun normalizeEaseUserId(easeModeUserId: String?): String {
        if (easeModeUserId.isNullOrEmpty()) return ""
        return easeModeUserId
    }

}
