package com.lorrenia.chatlib.route

import com.google.gson.annotations.SerializedName

/** A chat message that the chat server hands on: its id, its type's name, its content and extra. */
open class BaseChatMessage(
        @SerializedName("uniqueId") private val uniqueId: String,
        @SerializedName("objectName") private val objectName: String,
        @SerializedName("content") private val content: Any,
        @SerializedName("extra") private val extra: String?
)
