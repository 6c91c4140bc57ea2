package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * Which of the user's friends are live now.
 */
class MessageLiveStatusResponseBean {
    @SerializedName("live_user_ids")
    var liveUserIds: List<String>? = null
}
