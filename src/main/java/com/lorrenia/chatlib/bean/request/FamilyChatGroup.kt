package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** The chat group of a family that the user joined. */
class FamilyChatGroup {
    @SerializedName("group_id")
    var groupId: String? = null
}
