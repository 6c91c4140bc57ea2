package com.lorrenia.chatlib.bean.invite

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRequestMessage

/** The signed-in user's chat requests (a stranger's first message, a group invitation). */
class ChatRequestMessageList(
        @SerializedName("total")
        var total: Int? = 0,
        @SerializedName("messages")
        var messages: List<ChatRequestMessage>? = null
)
