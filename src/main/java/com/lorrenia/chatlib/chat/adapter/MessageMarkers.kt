package com.lorrenia.chatlib.chat.adapter

import com.lorrenia.chatlib.chat.model.MessageModel

/**
 * Rows that mark a place in a chat's messages.
 */
class MessageMarkers {
    /** Above the oldest unread message; position counts the unread messages. */
    class UnreadMarker(@JvmField val position: Int) : MessageModel()
}
