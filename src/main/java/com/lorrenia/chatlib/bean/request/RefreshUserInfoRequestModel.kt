package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Asks for the info of the private conversation with the user [userId]. */
class RefreshUserInfoRequestModel(@SerializedName("user_id") val userId: String?) {
    @SerializedName("conversation_type")
    val conversationType: String = "person"
}
