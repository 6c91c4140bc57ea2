package com.lorrenia.chatlib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean

/** The members of a chat group. */
class GroupMemberList {
    @SerializedName("members")
    var members: List<ChatUserBean>? = null
}
