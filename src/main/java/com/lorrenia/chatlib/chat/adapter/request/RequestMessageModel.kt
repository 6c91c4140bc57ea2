package com.lorrenia.chatlib.chat.adapter.request

import com.lorrenia.chatlib.chat.model.MessageModel

/**
 * A chat request (or a group's invitation) to approve, with the message that came with it.
 */
class RequestMessageModel : MessageModel() {
    @JvmField
    var requestMessage: String? = null
}
