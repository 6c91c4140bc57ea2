/*
 * Predicates that decide which conversations the chat library handles: only PRIVATE and GROUP
 * count, with matching overloads for the push and IM type enums, and null returns false. isChatKey
 * accepts exactly the two string codes "chat" and "group_invite".
 */
package com.lorrenia.chatlib.utils

import io.rong.imlib.model.Conversation
import io.rong.push.RongPushClient

object ConversationTypes {

    @JvmStatic
    fun isSupportedPushType(type: RongPushClient.ConversationType?): Boolean {
        if (type == null) {
            return false
        }

        return type == RongPushClient.ConversationType.PRIVATE
                || type == RongPushClient.ConversationType.GROUP
    }

    @JvmStatic
    fun isSupportedPushType(type: Conversation.ConversationType?): Boolean {
        if (type == null) {
            return false
        }

        return type == Conversation.ConversationType.PRIVATE
                || type == Conversation.ConversationType.GROUP
    }

    @JvmStatic
    fun isChatKey(key: String?): Boolean {
        return !key.isNullOrEmpty() && (key == "chat" || key == "group_invite")
    }
}
