package com.lorrenia.chatlib.bean.sender

import com.lorrenia.imsdk.entity.content.AudioContentEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import io.rong.imlib.model.Conversation

/**
 * A voice recording from the device (its path and length in seconds), uploaded before the message goes.
 */
class VoiceMessageSender(targetId: String?, conversationType: Conversation.ConversationType?,
                         private val voicePath: String?, private val duration: Int)
    : BaseMessageSender(targetId, conversationType) {

    override fun createContent(): ContentEntity = AudioContentEntity(voicePath, null, duration)
}
