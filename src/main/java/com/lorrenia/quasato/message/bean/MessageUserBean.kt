package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * A user a message names (the texts link the name to the user's profile).
 */
data class MessageUserBean(
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("user_name")
    var userName: String? = null
)
