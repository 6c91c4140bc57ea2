/*
 * Describes one language option as read by Gson: the text fields default to empty strings, the
 * image fields and default_selected default to null, and selected has no annotation, so its JSON
 * key is its own field name.
 */
package com.lorrenia.quasato.user.guide

import com.google.gson.annotations.SerializedName

class NuxLanguage(
        @JvmField
        @SerializedName("name")
        var name: String? = "",
        @JvmField
        @SerializedName("english_name")
        var englishName: String? = "",
        @JvmField
        @SerializedName("code")
        var code: String? = "",
        @JvmField
        @SerializedName("img")
        var img: String? = null,
        @JvmField
        @SerializedName("img_back")
        var imgBack: String? = null,
        // default language
        @JvmField
        @SerializedName("default_selected")
        var defaultSelected: Boolean? = null,
        var selected: Boolean = false
)
