package com.lorrenia.chatlib.route

import com.google.gson.annotations.SerializedName

/** A chat message that the chat server hands on to the group [toGroupId]. */
class ChatGroupRouteBean(toGroupId: String, uniqueId: String, objectName: String, content: Any, extra: String?) : BaseChatMessage(uniqueId, objectName, content, extra) {
    @SerializedName("toGroupId")
    private val toGroupId: String = toGroupId
}
