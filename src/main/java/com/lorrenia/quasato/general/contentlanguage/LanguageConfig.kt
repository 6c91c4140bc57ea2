/*
 * Gson model of the language configuration: the language list, whether multiple selection is
 * supported, and a code that stays en when the key is absent.
 */
package com.lorrenia.quasato.general.contentlanguage

import com.google.gson.annotations.SerializedName

class LanguageConfig {
    //语言列表
    @SerializedName("language_list")
    @JvmField
    var languageList: List<LanguageItem>? = null

    @SerializedName("support_multiple")
    @JvmField
    var supportMultiple = false
    @SerializedName("language_code_diy")
    @JvmField
    var languageCodeDiy = "en"
}
