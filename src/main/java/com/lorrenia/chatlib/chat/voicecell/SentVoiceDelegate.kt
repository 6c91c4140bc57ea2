package com.lorrenia.chatlib.chat.voicecell

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.event.ChatModelChangeEvent
import com.lorrenia.chatlib.voice.player.VoicePlayerCallbacks
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import io.rong.imlib.model.Message
import io.rong.message.VoiceMessage

/**
 * What the voice cells share: the voice message's model and the cell's views.
 */
class SentVoiceDelegate {

    open class VoiceMessageModel : SelectMessageModel() {
        /** Where the voice message's audio is. */
        @JvmField
        var uri: Uri? = null

        /** The message's length in seconds. */
        @JvmField
        var duration: Int = 0

        /** How far the player has played it, in percent. */
        @JvmField
        var position: Long = 0

        /** Keeps the playback's progress while this message plays, and has its cell drawn again. */
        @JvmField
        val progressListener = VoicePlayerCallbacks.ProgressCallback { progress ->
            if (com.lorrenia.chatlib.utils.ChatMessageHelper.isCurrentVoice(this)) {
                position = progress.toLong()
                RxBus.getInstance().post(ChatModelChangeEvent(this))
            }
        }

        override fun update(message: Message?) {
            super.update(message)
            (message?.content as? VoiceMessage)?.let {
                uri = it.uri
                duration = it.duration
            }
        }
    }

    /** A voice message that the other side sent. */
    class SentVoiceItem : VoiceMessageModel()

    open class VoiceCellHolder(itemView: View) : MessageCellAdapter.MessageCellHolder(itemView) {
        val parentVoiceContainer: View by bindView(R.id.voice_parent_container)
        val voiceContainer: View by bindView(R.id.voice_container)
        val playStatus: CheckBox by bindView(R.id.cb_play_status)
        val durationText: TextView by bindView(R.id.tv_duration)

        /** Shows the message's length. */
        fun publishUpdate(model: VoiceMessageModel) {
            durationText.text = durationText.resources.getString(R.string.chatlib_voice_duration, model.duration)
        }
    }
}
