/*
 * Lets an inbox row ask for a conversation's action menu at the touched point.
 */
package com.lorrenia.chatlib.inbox

import android.graphics.Point
import io.rong.imlib.model.Conversation

/**
 * Chat Inbox Action Listener
 */
interface InboxActionListener {
    fun showConversationMenu(conversationId: String?, type: Conversation.ConversationType?, top: Boolean, point: Point)
}
