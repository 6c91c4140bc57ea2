/*
 * Turns a language code into a language name for display. The name is in the device's language
 * when that language is in the supported list, and in English otherwise. The device locale is
 * first put in the list's code form: zh-TW and zh-HK become zh-Hant, and Portuguese keeps its
 * country. Codes in the Indian list are named by AppRouter's content language instead.
 */
package com.lorrenia.framework.utils

import android.text.TextUtils
import com.lorrenia.framework.route.AppRouter
import java.util.Locale

private val SUPPORTED_LANGUAGES = arrayListOf("en", "ar", "id", "fr", "es", "ja", "ko", "ms", "vi", "de", "pt-BR", "da", "zh-Hant", "it", "th", "hi", "te", "ta", "bn", "kn", "ml", "mr")
private val INDIAN_LANGUAGES = arrayListOf("pa-IN", "bh-IN", "as-IN", "wed-IN", "gu-IN", "raj-IN", "or-IN")

/**
 * Returns the display name of the language for the given language code
 */
fun getDisplayLanguageName(lanCode: String): String {
    val defLocale = Locale.getDefault()
    // A zh_TW device gives zh-TW here, which becomes zh-Hant below.
    var deviceDisplayLocale = defLocale.language + "-" + defLocale.country
    if (TextUtils.equals(deviceDisplayLocale, "zh-TW") || TextUtils.equals(deviceDisplayLocale, "zh-HK")) {
        deviceDisplayLocale = "zh-Hant" // hant 繁体中文
    }
    var defaultLanguageLanCode = defLocale.language
    // Only Chinese and Portuguese keep the country, so pt_BR matches pt-BR in the list, while
    // pt_PT gives pt-PT and falls to English names.
    if (defaultLanguageLanCode.startsWith("zh") || defaultLanguageLanCode.startsWith("pt")) {
        defaultLanguageLanCode = deviceDisplayLocale
    }
    val diyLocale: Locale = when {
        TextUtils.equals(lanCode, "zh-CN") -> {
            Locale.ENGLISH
        }
        INDIAN_LANGUAGES.contains(lanCode) -> {
            Locale(lanCode)
        }
        else -> {
            // Other codes keep their first two characters, so fr-FR is named as French; the code
            // must have at least two characters.
            Locale(lanCode.substring(0, 2))
        }
    }
    val translatedLanguageName = when {
        // With a supported device language, names are given in that language. Indian codes take
        // the content language from AppRouter instead.
        SUPPORTED_LANGUAGES.contains(defaultLanguageLanCode) -> {
            if (INDIAN_LANGUAGES.contains(lanCode)) {
                AppRouter.getContentLanguage()
            } else {
                diyLocale.getDisplayLanguage(defLocale)
            }
        }
        INDIAN_LANGUAGES.contains(lanCode) -> {
            AppRouter.getContentLanguage()
        }
        else -> {
            diyLocale.getDisplayLanguage(Locale.ENGLISH)
        }
    }
    // An empty name from any branch, such as an empty content language, falls back to English.
    return if (TextUtils.isEmpty(translatedLanguageName)) {
        "English"
    } else translatedLanguageName
}
