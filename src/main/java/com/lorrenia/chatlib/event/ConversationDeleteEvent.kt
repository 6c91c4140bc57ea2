package com.lorrenia.chatlib.event

import io.rong.imlib.model.Conversation

/**
 * A conversation's messages were deleted (success) or could not be (failure); the conversation is
 * named by its type and target id.
 */
class ConversationDeleteEvent(
    val conversationType: Conversation.ConversationType?,
    val targetId: String?,
    val success: Boolean
)
