/*
 * Consumes a ChatRequestMessageList and writes to ChatInfoCache according to each message's type.
 * For "chat" it caches whichever of sender and receiver is not the current user. For
 * "group_invite" it caches the group as a SixFieldBean. The current user id is chosen by
 * FeatureFlags.switchOff, the same way as in ChatInboxUpdater.
 */
package com.lorrenia.chatlib.handler

import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.invite.ChatRequestMessageList
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.quasato.SixFieldBean
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRequestMessage
import io.reactivex.functions.Consumer
import io.rong.imlib.model.Conversation

/**
 * Caches the chat partners and invited groups carried by chat request messages.
 */
class ChatRequestDispatcher : Consumer<ChatRequestMessageList> {

    override fun accept(t: ChatRequestMessageList) {
        dispatch(t)
    }

    /**
     * A null messages list does nothing, and messages whose type is neither "chat" nor
     * "group_invite" are skipped silently.
     */
    private fun dispatch(t: ChatRequestMessageList) {
        t.messages?.forEach { message ->
            when (message.type) {
                "chat" -> handleChatMessage(message)
                "group_invite" -> handleGroupInvite(message)
            }
        }
    }

    private fun handleChatMessage(message: ChatRequestMessage) {
        val currentUserId = if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().currentUserId2
        } else {
            ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        }
        val sender = message.sender
        val receiver = message.receiver

        // Without both parties the other side cannot be determined, so nothing is cached.
        if (sender == null || receiver == null) {
            return
        }
        // Cache the other party of the conversation
        val chatUser = if (currentUserId == sender.imId) receiver else sender
        // Example: with current id "u1", sender.imId "u1" and receiver "u2", the receiver is
        // cached. If the current id matches neither party, the sender is cached.
        ChatInfoCache.getInstance().saveUser(chatUser)
    }

    private fun handleGroupInvite(message: ChatRequestMessage) {
        // Group fields are stored in the bean's media-named slots: groupName in url, groupId in
        // title, the GROUP type name as artist and image as album.
        val sixFieldBean = SixFieldBean().apply {
            cover = ""
            url = message.groupName
            title = message.groupId
            artist = Conversation.ConversationType.GROUP.name
            album = message.image
        }
        ChatInfoCache.getInstance().saveEntity(sixFieldBean)
    }
}
