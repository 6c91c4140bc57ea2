/*
 * Holds the Gson-parsed language list, null when absent, and a multiple-choice flag that defaults
 * to false.
 */
package com.lorrenia.quasato.user.guide

import com.google.gson.annotations.SerializedName

class NuxLanguageData {

    @JvmField
    @SerializedName("language_list")
    var languageList: List<NuxLanguage>? = null

    //是否支持多选
    @JvmField
    @SerializedName("support_multiple")
    var supportMultiple: Boolean = false
}
