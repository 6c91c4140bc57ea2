package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * The button a general message carries: its kind (GeneralMessageModel.BUTTON_TYPE_NORMAL or
 * BUTTON_TYPE_FOLLOW) and its label.
 */
data class MessageButtonBean(
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("text")
    var text: String? = null
)
