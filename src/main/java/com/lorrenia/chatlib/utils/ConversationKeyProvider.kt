/*
 * Builds the deep link that opens a conversation, from either a live RongCloud Message or a push
 * notification payload. Both paths have the same shape: null input, or a type other than private
 * or group, yields the chat inbox link. Private chats link to the sender's id and group chats to
 * the group's target id, each tagged with ConversationConverter's numeric type code (1 for
 * private, 2 for group).
 */
package com.lorrenia.chatlib.utils

import com.lorrenia.framework.utils.DeepLinks
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage

object ConversationKeyProvider {
    fun getKey(message: Message?): String {
        if (message == null) {
            return DeepLinks.BUILDER.chatInboxUrl
        }

        return when (message.conversationType) {
            Conversation.ConversationType.PRIVATE ->
                DeepLinks.BUILDER.getChatUrl(
                    ConversationConverter.toPushTypeCode(message.conversationType),
                    message.senderUserId
                )

            Conversation.ConversationType.GROUP ->
                DeepLinks.BUILDER.getChatUrl(
                    ConversationConverter.toPushTypeCode(message.conversationType),
                    message.targetId
                )

            else -> DeepLinks.BUILDER.chatInboxUrl
        }
    }

    fun getPushKey(message: PushNotificationMessage?): String {
        if (message == null) {
            return DeepLinks.BUILDER.chatInboxUrl
        }

        // Push payloads carry their own type enum, so the RongPushClient overload of
        // toPushTypeCode is used here.
        return when (message.conversationType) {
            RongPushClient.ConversationType.PRIVATE ->
                DeepLinks.BUILDER.getChatUrl(
                    ConversationConverter.toPushTypeCode(message.conversationType),
                    message.senderId
                )

            RongPushClient.ConversationType.GROUP ->
                DeepLinks.BUILDER.getChatUrl(
                    ConversationConverter.toPushTypeCode(message.conversationType),
                    message.targetId
                )

            else -> DeepLinks.BUILDER.chatInboxUrl
        }
    }
}
