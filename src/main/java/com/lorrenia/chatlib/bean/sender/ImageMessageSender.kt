package com.lorrenia.chatlib.bean.sender

import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ImageContentEntity
import io.rong.imlib.model.Conversation

/**
 * A picture from the device (its path or uri), uploaded before the message goes.
 */
class ImageMessageSender(targetId: String?, conversationType: Conversation.ConversationType?, private val imagePath: String?)
    : BaseMessageSender(targetId, conversationType) {

    override fun createContent(): ContentEntity = ImageContentEntity(imagePath, null)
}
