package com.lorrenia.chatlib.chat.interaction

import android.graphics.Point
import com.lorrenia.chatlib.chat.adapter.cell.MessageActionListener
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter

/**
 * What the chat does when an own message's cell is tapped or pressed long. The IM client keeps a failed
 * message as failed and offers no resend, and the page has no message menu, so neither does anything.
 */
class ResendInteractionImpl : MessageActionListener {
    override fun onMessageClick(messageId: Int) {
    }

    override fun onMessageLongClick(model: SelfMessageAdapter.SelfMessageModel, point: Point) {
    }
}
