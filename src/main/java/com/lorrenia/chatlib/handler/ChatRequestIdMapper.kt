package com.lorrenia.chatlib.handler

import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRequestMessage

/**
 * Normalizes the sender and receiver ids of a chat request message and derives their IM ids.
 */
class ChatRequestIdMapper : (ChatRequestMessage?) -> Unit {
    override fun invoke(message: ChatRequestMessage?) {
        normalizeIds(message)
    }

    private fun normalizeIds(message: ChatRequestMessage?) {
        if (message == null) return
        val sender = message.sender
        val receiver = message.receiver
        // A null sender or receiver is skipped; the other is still normalized.
        sender?.apply {
            id = ChatIdUtils.normalizeEaseUserId(id)
            // Reads id after its reassignment above, so imId derives from the normalized id.
            imId = ChatIdUtils.normalizeSmUserId(id)
        }
        receiver?.apply {
            id = ChatIdUtils.normalizeEaseUserId(id)
            imId = ChatIdUtils.normalizeSmUserId(id)
        }
    }
}
