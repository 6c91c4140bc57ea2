package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Asks for the info of the group conversation [groupId]. */
class RefreshGroupInfoRequestModel(@SerializedName("group_id") val groupId: String?) {
    @SerializedName("conversation_type")
    val conversationType: String = "group"
}
