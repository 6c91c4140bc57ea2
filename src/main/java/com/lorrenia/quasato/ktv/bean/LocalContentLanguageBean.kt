package com.lorrenia.quasato.ktv.bean

import java.util.Locale

/**
 * A room's content language as the room pages show it: a language code ("en", "zh-Hans") and the
 * language's name in the device's language, each found from the other.
 */
class LocalContentLanguageBean {

    /** The name of the language [code] stands for; "" for none. */
    fun getLanguageFromCode(code: String?): String {
        if (code.isNullOrEmpty()) return ""
        return Locale.forLanguageTag(code).displayLanguage
    }

    /** The code of the language named [text]; "" when no language has that name. */
    fun getLanguageCode(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return Locale.getAvailableLocales().firstOrNull { it.displayLanguage == text }?.language ?: ""
    }
}
