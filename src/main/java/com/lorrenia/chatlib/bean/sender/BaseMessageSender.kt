package com.lorrenia.chatlib.bean.sender

import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * One message to send to a conversation (the other user's or the group's id and its type): it
 * makes the missive that the imsdk client sends, or null when the conversation is none that the
 * client keeps.
 */
abstract class BaseMessageSender(val targetId: String?, val conversationType: Conversation.ConversationType?) {

    protected abstract fun createContent(): ContentEntity

    protected open fun createExtra(): String? = null

    protected open fun createMention(): MentionEntity? = null

    fun createMissive(): MissiveEntity? {
        val sessionId = ConversationIdHelper.toSessionId(conversationType, targetId) ?: return null
        val scene = ConversationIdHelper.toChatScene(conversationType) ?: return null
        val content = createContent()
        val type = content.javaClass.getAnnotation(ContentType::class.java)?.value ?: ""
        return MissiveEntity(sessionId, scene.category, null, type, content, createExtra(), createMention())
    }

    /** The message as RongCloud's client sends it: the missive as the chat pages show it. */
    fun createMessage(): Message? = createMissive()?.let { ConversationIdHelper.toMessage(it) }

    /** The text that a push of the message shows; none of its own. */
    open fun getPushContent(): String? = null

    open fun getPushDataJson(): String? = null
}
