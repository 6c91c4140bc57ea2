/*
 * Holds the supported content-language codes with their display names and turns a code into a
 * Locale. It checks per code whether the device supports the name as text and records that result.
 * applyLanguage stores an onboarding language once in AppPreferences and switches the app locale
 * through AppRouter.
 */
package com.lorrenia.common.utils

import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object LanguageUtils {
    /**
     * Keys are language codes, some with a region after a hyphen. Values are the names saved as
     * the display name by applyLanguage and the text checked in isLanguageEnabled.
     */
    private val preferLanguages by lazy {
        mapOf<String, String>(
            "en" to "English",
            "ar" to "\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629",
            "id" to "Bahasa Indonesia",
            "fr" to "Français",
            "es" to "Español",
            "ja" to "日本語",
            "ko" to "한국어",
            "ms" to "Bahasa Melayu",
            "vi" to "Tiếng Việt",
            "de" to "Deutsch",
            "pt-BR" to "Português",
            "da" to "Dansk",
            "zh-TW" to "繁體中文",
            "zh-CN" to "简体中文",
            "it" to "Italiano",
            "th" to "ภาษาไทย",
            "hi-IN" to "हिन्दी",
            "te-IN" to "తెలుగు",
            "ta-IN" to "தமிழ்",
            "bn-IN" to "বাংলা",
            "kn-IN" to "ಕನ್ನಡ",
            "ml-IN" to "മലയാളം",
            "mr-IN" to "मराठी",
            "pa-IN" to "ਪੰਜਾਬੀ",
            "gu-IN" to "ગુજરાતી",
            "as-IN" to "\u0985\u09b8\u09ae\u09c0\u09df\u09be",
            "or-IN" to "\u0b13\u0b21\u0b3c\u0b3f\u0b06",
            "bho-IN" to "भोजपूरी",
            "hry-IN" to "हरियाणवी",
            "raj-IN" to "राजस्थानी",
            "ur-PK" to "اردو",
            "pa-PK" to "\u067e\u0646\u062c\u0627\u0628\u06cc",
            "tl-PH" to "Tagalog",
            "ru-RU" to "русский язык",
            "my-MM" to "\u1017\u1019\u102c"
        )
    }

    /**
     * Splits at the first hyphen, so "pt-BR" gives pt and BR, and "ko" has no region and takes KR
     * from defaultRegion. An empty code gives an empty language and so Locale.getDefault().
     */
    fun toLocale(code: String): Locale {
        val language = code.substringBefore("-", code)
        val region = code.substringAfter("-", "").run {
            if (this.isEmpty()) defaultRegion(language) else this
        }
        return if (language.isNotEmpty() && region.isNotEmpty())
            Locale(language, region) else Locale.getDefault()
    }

    private fun defaultRegion(languageCode: String): String {
        // Every language not listed falls back to IN, and both "in" and "id" map to ID.
        return when (languageCode) {
            "zh" -> "TW"
            "pt" -> "BR"
            "th" -> "TH"
            "es" -> "AR"
            "ko" -> "KR"
            "ja" -> "JP"
            "ar" -> "SA"
            "de" -> "DE"
            "ms" -> "MY"
            "fr" -> "FR"
            "da" -> "DK"
            "vi" -> "VN"
            "in", "id" -> "ID"
            "en" -> "US"
            "it" -> "IT"
            "tl" -> "PH"
            "ru" -> "RU"
            "my" -> "MM"
            else -> "IN"
        }
    }

    /**
     * Holds the latest support result computed for each language code.
     */
    private val deviceSupportPreferLanguages: ConcurrentHashMap<String, Boolean> by lazy {
        ConcurrentHashMap()
    }

    /**
     * For a code in preferLanguages, "pa-IN" is judged by isCompatible, and every other code by
     * ResourceUtils.isTextSupported applied to its display name. Codes not in preferLanguages
     * return false.
     */
    fun isLanguageEnabled(languageCode: String): Boolean {
        if (deviceSupportPreferLanguages.contains(languageCode)) return deviceSupportPreferLanguages[languageCode]!!
        val languageName = preferLanguages[languageCode]
        if (languageName != null) {
            val flag = when (languageCode) {
                "pa-IN" -> isCompatible()
                else -> {
                    // The display name is passed as the value and, trimmed, as the target.
                    ResourceUtils.isTextSupported(languageName, languageName.trim())
                }
            }
            deviceSupportPreferLanguages[languageCode] = flag
            return flag
        }
        deviceSupportPreferLanguages[languageCode] = true
        return false
    }

    // Reference texts compared to decide whether "pa-IN" is supported
    private var checkValue = "\u0a15\u0a3f\u0a30\u0a2a\u0a3e\u0a15\u0a30\u0a15\u0a47\u0a06\u0a2a\u0a23\u0a3e\u0a2b\u0a4b\u0a28\u0a28\u0a70\u0a2c\u0a30\u0a26\u0a30\u0a1c\u0a3c\u0a15\u0a30\u0a4b"
    private var checkTarget = "\u0a2b\u0a4b\u0a28\u0a28\u0a70\u0a2c\u0a30\u0a28\u0a42\u0a70\u0a38\u0a3e\u0a08\u0a28\u0a05\u0a71\u0a2a\u0a15\u0a40\u0a24\u0a3e\u0a17\u0a3f\u0a06\u0a39\u0a48\u0a24\u0a41\u0a38\u0a40\u0a02"
    /**
     * Runs the same text-support check on the two fixed "pa-IN" reference texts instead of the
     * display name.
     */
    fun isCompatible() = ResourceUtils.isTextSupported(checkValue, checkTarget)


    /**
     * 单独处理NUX阶段语言显示和保存
     */
    fun applyLanguage(languageCode: String?, resetApp: Boolean = true): Boolean {
        // Returns true only when the code is stored and the locale is switched. A null or empty
        // code returns false without logging.
        if (!languageCode.isNullOrEmpty()) {
            // Skipped once contentLanguageCode is set, logged as already_have_content_language.
            if (AppPreferences.contentLanguageCode.isEmpty()) {
                // A code not in preferLanguages is logged as not_support, and nothing is stored or
                // switched.
                if (preferLanguages.containsKey(languageCode)) {
                    AppPreferences.contentLanguageCode = languageCode
                    // The fallback to an empty string never applies here, since the key was just
                    // checked.
                    AppPreferences.settingContentLanguageShowName = preferLanguages[languageCode] ?: ""
                    EventLogger.getInstance().logEvent(
                        "nux_language_apply_defer", null,
                        CollectionUtils.toMap("result", "success", "code", languageCode)
                    )
                    val locale = toLocale(languageCode)
                    // Both router calls get the Locale from toLocale, so "zh-TW" gives zh_TW and
                    // "ja" gives ja_JP.
                    if (resetApp) {
                        AppRouter.setLanguageResetApp(App.INSTANCE, locale)
                    } else {
                        AppRouter.setAppLanguage(App.INSTANCE, locale)
                    }
                    return true
                } else {
                    EventLogger.getInstance().logEvent(
                        "nux_language_apply_defer", null,
                        CollectionUtils.toMap("result", "not_support", "code", languageCode)
                    )
                }
            } else {
                EventLogger.getInstance().logEvent(
                    "nux_language_apply_defer", null,
                    CollectionUtils.toMap("result", "already_have_content_language", "code", languageCode)
                )
            }
        }
        return false
    }

}
