/*
 * Extends the base chat message with a recipient user id, which Gson writes under the key
 * toUserId.
 */
package com.lorrenia.chatlib.route

import com.google.gson.annotations.SerializedName

class TargetedChatMessage(toUserId: String, uniqueId: String, objectName: String, content: Any, extra: String?) : BaseChatMessage(uniqueId, objectName, content, extra) {
    @SerializedName("toUserId")
    private val toUserId: String = toUserId
}
