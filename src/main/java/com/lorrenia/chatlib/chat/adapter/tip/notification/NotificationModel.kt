package com.lorrenia.chatlib.chat.adapter.tip.notification

import com.lorrenia.chatlib.chat.model.MessageModel
import io.rong.imlib.model.Message
import io.rong.message.InformationNotificationMessage

/**
 * A notice in a chat (an information notification): its text and when it stops being shown.
 */
class NotificationModel : MessageModel() {
    @JvmField
    var text: String? = null
    @JvmField
    var expireTime: String? = null

    override fun update(message: Message?) {
        super.update(message)
        (message?.content as? InformationNotificationMessage)?.let { text = it.message }
    }
}
