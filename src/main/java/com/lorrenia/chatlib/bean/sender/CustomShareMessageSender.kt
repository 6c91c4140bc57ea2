package com.lorrenia.chatlib.bean.sender

import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import io.rong.imlib.model.Conversation

/**
 * A share of the app's own (a room, a page): it travels as a shared post.
 */
class CustomShareMessageSender(targetId: String?, conversationType: Conversation.ConversationType?, share: ChatShareBean)
    : SharePostMessageSender(targetId, conversationType, share)
