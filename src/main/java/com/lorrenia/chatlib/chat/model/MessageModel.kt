/*
 * Base model for chat messages. update copies the fields from an IM Message. messageId and
 * messageTime stay at -1 until a message has been applied.
 */
package com.lorrenia.chatlib.chat.model

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

open class MessageModel {

    @JvmField
    var messageId: Int = -1

    @JvmField
    var isGroup: Boolean? = null
    @JvmField
    var conversationType: Conversation.ConversationType = Conversation.ConversationType.PRIVATE
    @JvmField
    var userAvatar: String? = null

    @JvmField
    var messageTime: Long = -1

    @JvmField
    var senderIMId: String = ""

    @JvmField
    var status: Message.SentStatus? = null

    @JvmField
    var senderName : String? = ""

    @JvmField
    var targetId : String?=null
    @JvmField
    var senderId : String?=null

    /**
     * A null message leaves every field as it was. senderIMId and senderId both receive the
     * sender's user id. isGroup, userAvatar and senderName are not touched here.
     */
    open fun update(message: Message?) {
        message?.let {
            messageId = it.messageId
            messageTime = message.sentTime
            senderIMId = message.senderUserId
            status = message.sentStatus
            targetId = message.targetId

            senderId = message.senderUserId
            conversationType = message.conversationType
        }
    }

}
