package com.lorrenia.chatlib.chat.adapter.cell

import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * A text message's model: the sender's fields and the text.
 */
open class ConversationItem : MessageCellAdapter.MessageCellModel() {
    @JvmField
    var text: String? = null

    override fun update(message: Message?) {
        super.update(message)
        (message?.content as? TextMessage)?.let { text = it.content }
    }
}
