/*
 * Converts chat-library data into inbox models. A raw chat request message becomes a
 * RequestMessageEntity seen from the current user's side. A RongCloud Conversation becomes a
 * ConversationModel whose display info comes from ChatInfoCache. toConversationEntity looks up the
 * cached group only to get its familyId, then passes it to buildConversationInfo, which picks user
 * or group info by conversation type.
 */
package com.lorrenia.chatlib.inbox

import android.text.TextUtils
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ConversationInfo
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.inbox.InboxConversationComponent.ConversationModel
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRequestMessage
import io.rong.imlib.model.Conversation

/**
 * 数据类型映射
 */
object ConversationMapper {

    /**
     * Returns null when the message is null, the current user id is empty, or the message lacks a
     * sender or receiver.
     */
    fun toChatRequest(message: ChatRequestMessage?): RequestMessageEntity? {
        // The current user id comes from RongChatManager when FeatureFlags.switchOff is set,
        // otherwise from SMSelfChatHelper after ChatIdUtils normalization; it decides which side
        // of the message is self.
        val selfId = if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().currentUserId2
        } else {
            ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        }
        return message?.let {
            if (TextUtils.isEmpty(selfId)) {
                null
            } else {
                it.sender?.let { sender ->
                    it.receiver?.let { receiver ->
                        RequestMessageEntity().apply {
                            this.selfId = selfId
                            senderId = sender.imId
                            type = it.type
                            isSender = (selfId == sender.imId)
                            // The other party is the target: the receiver if self sent the
                            // message, otherwise the sender.
                            val target = if (isSender) receiver else sender
                            // For group_invite the target is the group id rather than a person;
                            // chat and any other type use the other party's imId.
                            targetId = when (it.type) {
                                "chat" -> target.imId
                                "group_invite" -> it.groupId
                                else -> target.imId
                            }
                            isRead = false
                            content = it.message
                            // The message time is treated as seconds and scaled to milliseconds,
                            // so 1700 becomes 1700000; a missing time gives 0.
                            timestamp = (it.time ?: 0) * 1000
                            // Both flags follow isSender, so a request sent by self counts as own
                            // and local.
                            this.isOwnMessage = this.isSender
                            this.isLocal = this.isSender
                            key = it.key
                        }
                    }
                }
            }
        }
    }

    fun toConversationEntity(conversation: Conversation): ConversationModel {
        // The group lookup supplies only familyId, which stays null when nothing is cached for
        // this targetId.
        val bean = ChatInfoCache.getInstance().getCachedGroup(conversation.targetId)
        return ConversationModel(
            conversation.targetId,
            conversation.conversationType,
            conversation.unreadMessageCount,
            ChatMessageHelper.getContentPreview(conversation.latestMessage),
            ChatMessageHelper.getDraftText(conversation.draft),
            buildConversationInfo(bean?.familyId, conversation.targetId, conversation.conversationType),
            conversation.sentTime,
            conversation.isTop,
            conversation.mentionedCount
        )
    }

    fun buildConversationInfo(
        familyId: String?,
        targetId: String?,
        type: Conversation.ConversationType?
    ): ConversationInfo? {
        // Stays null for types other than PRIVATE and GROUP, or when the cache has no entry for
        // targetId.
        var info: ConversationInfo? = null
        when (type) {
            Conversation.ConversationType.PRIVATE -> {
                // Missing user fields become empty strings, so the info never holds a null id,
                // portrait or name.
                ChatInfoCache.getInstance().getUserInfo(targetId)
                        ?.apply { info = ConversationInfo(userId ?: "", type, portraitUri?.toString() ?: "", name ?: "") }
            }
            Conversation.ConversationType.GROUP -> {
                // Group info also carries familyId, which is empty when none was passed in.
                ChatInfoCache.getInstance().getGroupInfo(targetId)
                        ?.apply { info = ConversationInfo(id ?: "", type, portraitUri?.toString() ?: "", name
                                ?: "", familyId ?: "") }
            }
            else -> {
            }
        }
        return info
    }
}
