package com.lorrenia.quasato.chatinterfacelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether the current user may start a chat with another user.
 */
class CouldChatBean(
    @SerializedName("could_chat")
    @JvmField
    var couldChat: Boolean = false
)
