package com.lorrenia.chatlib.chat

import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import io.rong.imlib.model.MentionedInfo
import io.rong.imlib.model.Message

/**
 * Which received messages count as mentions of the signed-in user.
 */
object ChatMessageFilter {

    /** A message that mentions everyone, or the signed-in user among those it names. */
    fun isMentionMessage(message: Message): Boolean {
        val info = message.content?.mentionedInfo ?: return false
        return when (info.type) {
            MentionedInfo.MentionedType.ALL -> true
            MentionedInfo.MentionedType.PART -> {
                val me = SMSelfChatHelper.getInstance().currentUserId
                info.mentionedUserIdList?.any { ChatIdUtils.normalizeSmUserId(it) == ChatIdUtils.normalizeSmUserId(me) } == true
            }
            else -> false
        }
    }
}
