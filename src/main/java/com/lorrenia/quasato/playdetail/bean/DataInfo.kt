/*
 * Gson model for a result's tips, show style, and button text and URL; a field stays null when its
 * JSON key is missing.
 */
package com.lorrenia.quasato.playdetail.bean

import com.google.gson.annotations.SerializedName

class DataInfo {
    @JvmField
    @SerializedName("tips")
    var tips: String? = null

    @JvmField
    @SerializedName("show_style")
    var showStyle: String? = null

    @JvmField
    @SerializedName("button_text")
    var buttonText: String? = null

    @JvmField
    @SerializedName("button_url")
    var buttonUrl: String? = null

    /**
     * Holds the strings "toast" and "popup", named as result styles.
     */
    companion object {
        const val RESULT_STYLE_TOAST = "toast"
        const val RESULT_STYLE_DIALOG = "popup"
    }
}
