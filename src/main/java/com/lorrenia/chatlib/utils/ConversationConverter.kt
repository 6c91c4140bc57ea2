package com.lorrenia.chatlib.utils

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.push.RongPushClient

/**
 * Helpers for mapping RongCloud conversation types.
 */
object ConversationConverter {
    /** Returns whether a message is a private or group chat message. */
    @JvmStatic
    fun isSupportedMessage(message: Message?): Boolean =
        message != null && ConversationTypes.isSupportedPushType(message.conversationType)

    /** Maps push conversation type to the numeric value used by deep links. */
    @JvmStatic
    fun toPushTypeCode(type: RongPushClient.ConversationType): Int {
        // Group maps to 2. Private and every other type map to 1, so unknown types open as private
        // chats.
        return when (type) {
            RongPushClient.ConversationType.GROUP -> 2
            RongPushClient.ConversationType.PRIVATE -> 1
            else -> 1
        }
    }

    /** Maps RongCloud conversation type to the numeric value used by deep links. */
    @JvmStatic
    fun toPushTypeCode(type: Conversation.ConversationType): Int {
        // Uses the same codes as the push-type overload, so links built from a message and from a
        // push agree.
        return when (type) {
            Conversation.ConversationType.GROUP -> 2
            Conversation.ConversationType.PRIVATE -> 1
            else -> 1
        }
    }

    /** Maps a deep-link numeric conversation type back to RongCloud's type. */
    @JvmStatic
    fun fromTypeCode(typeCode: Int): Conversation.ConversationType {
        // Inverse of toPushTypeCode. Only 2 means group; 1, 0, negatives and anything else give
        // PRIVATE.
        return when (typeCode) {
            2 -> Conversation.ConversationType.GROUP
            1 -> Conversation.ConversationType.PRIVATE
            else -> Conversation.ConversationType.PRIVATE
        }
    }
}
