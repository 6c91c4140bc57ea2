package com.lorrenia.chatlib.chat.voicecell

import android.net.Uri
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * What the voice cells share: the voice message's model.
 */
class SentVoiceDelegate {

    open class VoiceMessageModel : MessageCellAdapter.MessageCellModel() {
        /** Where the voice message's audio is. */
        @JvmField
        var uri: Uri? = null
    }

    /** A voice message that the other side sent. */
    class SentVoiceItem : VoiceMessageModel()
}
