package com.lorrenia.chatlib.chat

import com.lorrenia.chatlib.chat.adapter.cell.SelectImageAdapter
import com.lorrenia.chatlib.chat.adapter.cell.SelectTextAdapter
import com.lorrenia.chatlib.chat.adapter.tip.time.TimeDividerCell
import com.lorrenia.chatlib.chat.image.SelectImageCell
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceAdapter
import com.quavarex.lego.c_2

/**
 * The selection page's rows: the chat's texts, pictures and voice messages, each with its check box, and the
 * times between them; a message of a kind that no cell here shows is left out.
 */
class ChatMessageSelectAdapter(listener: SelectMessageCallback) : c_2() {
    init {
        c(true)
        a(SelectTextAdapter(listener))
        a(SelectImageAdapter(listener))
        a(SelectImageCell(listener))
        a(SelectVoiceAdapter(listener))
        a(TimeDividerCell())
    }

    fun setModels(models: List<Any>) {
        b(models)
    }
}
