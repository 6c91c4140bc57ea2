package com.lorrenia.chatlib.chat.adapter.select

import android.net.Uri
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.VoiceMessage

/**
 * The selection page's models of the messages that no select cell of their own covers: each keeps what the page
 * hands on of its message (a picture's address, a recording's, a shared card's content).
 */
class SentImageModel : SelectMessageModel() {
    @JvmField
    var imageUrl: Uri? = null

    override fun update(message: Message?) {
        super.update(message)
        (message?.content as? ImageMessage)?.let { imageUrl = it.mediaUrl ?: it.localUri }
    }
}

/** A voice message that the other side sent. */
class SelectVoiceItem : SelectMessageModel() {
    @JvmField
    var uri: Uri? = null

    override fun update(message: Message?) {
        super.update(message)
        (message?.content as? VoiceMessage)?.let { uri = it.uri }
    }
}

/** A shared card or post; content is the shared message as it is sent (its JSON). */
open class SelectShareModel : SelectMessageModel() {
    @JvmField
    var content: String? = null

    override fun update(message: Message?) {
        super.update(message)
        message?.content?.encode()?.let { content = String(it, Charsets.UTF_8) }
    }
}

class ReceivedSharePostModel : SelectShareModel()

class SentSharePostModel : SelectShareModel()

class ReceivedCustomShareModel : SelectShareModel()

class SentCustomShareModel : SelectShareModel()

class ReceivedPostShareModel : SelectShareModel()

class SentPostShareModel : SelectShareModel()
