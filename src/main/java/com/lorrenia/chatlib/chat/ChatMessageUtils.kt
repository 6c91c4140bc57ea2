package com.lorrenia.chatlib.chat

import com.lorrenia.chatlib.SMSelfChatHelper
import io.rong.imlib.model.MentionedInfo
import io.rong.imlib.model.Message

/**
 * Checks on a chat's messages.
 */
object ChatMessageUtils {

    /** Whether a message that came in mentions this user (or everyone), so that the chat counts it. */
    fun shouldNotify(message: Message): Boolean {
        if (message.messageDirection != Message.MessageDirection.RECEIVE) return false
        val mentioned = message.content?.mentionedInfo ?: return false
        return mentioned.type == MentionedInfo.MentionedType.ALL ||
                mentioned.mentionedUserIdList?.contains(SMSelfChatHelper.instance.currentUserId) == true
    }
}
