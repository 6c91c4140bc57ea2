/*
 * Plain holder of a nullable id, a nullable Rong conversation type and an enabled flag; equality
 * is by reference.
 */
package com.lorrenia.chatlib.event

import io.rong.imlib.model.Conversation

class ConversationInfo2(
    val id: String?,
    val conversationType: Conversation.ConversationType?,
    val enabled: Boolean
)
