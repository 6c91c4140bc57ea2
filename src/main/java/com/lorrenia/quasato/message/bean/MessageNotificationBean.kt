package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * The newest notification message: its text and when it came.
 */
class MessageNotificationBean {
    @SerializedName("content")
    var content: String? = null

    @SerializedName("created_at")
    var createdAt: Long = 0
}
