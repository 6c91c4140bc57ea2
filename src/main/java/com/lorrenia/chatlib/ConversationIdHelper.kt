package com.lorrenia.chatlib

import com.lorrenia.imsdk.entity.ChatScene
import com.lorrenia.imsdk.entity.Direction
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.TextContentEntity
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.TextMessage

/**
 * Names the imsdk client's sessions in the chat pages' terms and back: a conversation (its type
 * and target id, the other user's or the group's id) is the session of that id in the type's
 * ChatScene; a missive is shown as a Message, a session with its last missive as a Conversation.
 */
object ConversationIdHelper {

    /** The session id of a conversation's target; null for a target that is no number. */
    fun toSessionId(type: Conversation.ConversationType?, targetId: String?): Long? = targetId?.toLongOrNull()

    fun toConversationId(type: Conversation.ConversationType?, targetId: String?): Long? = toSessionId(type, targetId)

    fun getConversationId(type: Conversation.ConversationType?, targetId: String?): Long? = toSessionId(type, targetId)

    fun conversationId(type: Conversation.ConversationType?, targetId: String?): Long? = toSessionId(type, targetId)

    fun toId(type: Conversation.ConversationType?, targetId: String?): Long? = toSessionId(type, targetId)

    /** The scene of a private or group conversation; null for the other types. */
    fun toChatScene(type: Conversation.ConversationType?): ChatScene? = when (type) {
        Conversation.ConversationType.PRIVATE -> ChatScene.SINGLE
        Conversation.ConversationType.GROUP -> ChatScene.GROUP
        else -> null
    }

    fun toCategory(type: Conversation.ConversationType?): ChatScene? = toChatScene(type)

    fun getCategory(type: Conversation.ConversationType?): ChatScene? = toChatScene(type)

    fun category(type: Conversation.ConversationType?): ChatScene? = toChatScene(type)

    fun getConversationType(type: Conversation.ConversationType?): ChatScene? = toChatScene(type)

    fun toConversationType(scene: ChatScene): Conversation.ConversationType =
            if (scene == ChatScene.GROUP) Conversation.ConversationType.GROUP else Conversation.ConversationType.PRIVATE

    fun toTargetId(scene: ChatScene, sessionId: Long): String = sessionId.toString()

    /** The missive as the chat pages show a message: own ones are sent, and sending or failed as it went. */
    fun toMessage(missive: MissiveEntity): Message {
        val message = Message.obtain(toTargetId(missive.chatScene, missive.sessionId),
                toConversationType(missive.chatScene), toContent(missive.content))
        message.messageId = (missive.id ?: 0L).toInt()
        message.uId = missive.clientId.toString()
        message.senderUserId = missive.user?.id?.toString()
        message.messageDirection = if (missive.purposed == Direction.SEND) Message.MessageDirection.SEND else Message.MessageDirection.RECEIVE
        message.sentStatus = when (missive.sendStatus) {
            MissiveStatus.SUCCEED -> Message.SentStatus.SENT
            MissiveStatus.FAILURE -> Message.SentStatus.FAILED
            else -> Message.SentStatus.SENDING
        }
        message.sentTime = missive.clientStamp
        message.receivedTime = missive.serverStamp
        message.extra = missive.extra
        message.receivedStatus = Message.ReceivedStatus(missive.readStatus.status)
        return message
    }

    /** A text is a TextMessage; content of another kind has none that the pages show. */
    private fun toContent(content: ContentEntity?): MessageContent? = when (content) {
        is TextContentEntity -> TextMessage.obtain(content.text)
        else -> null
    }

    /** The session as the inbox lists a conversation: its unread count, pinning, muting and last missive. */
    fun toConversation(session: SessionEntity, missive: MissiveEntity?): Conversation {
        val conversation = Conversation(toConversationType(ChatScene.from(session.category) ?: ChatScene.SINGLE),
                session.targetId.toString())
        conversation.unreadMessageCount = session.unreadCount
        conversation.isTop = session.sticked
        conversation.notificationStatus = if (session.blocked) Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
        else Conversation.ConversationNotificationStatus.NOTIFY
        missive?.let { conversation.update(toMessage(it)) }
        return conversation
    }

    fun getConversation(session: SessionEntity, missive: MissiveEntity?): Conversation = toConversation(session, missive)
}
