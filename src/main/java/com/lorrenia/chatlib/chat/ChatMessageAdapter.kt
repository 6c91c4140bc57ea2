package com.lorrenia.chatlib.chat

import android.content.Context
import com.lorrenia.chatlib.chat.adapter.cell.MessageActionListener
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter
import com.lorrenia.chatlib.chat.adapter.cell.TextCellInteraction
import com.lorrenia.chatlib.chat.adapter.cell.text.TextMessageCell
import com.lorrenia.chatlib.chat.adapter.common.CellInteraction
import com.lorrenia.chatlib.chat.adapter.tip.status.StatusMessageCell
import com.lorrenia.chatlib.chat.adapter.tip.time.TimeDividerCell
import com.quavarex.lego.c_2

/**
 * The chat's rows: the texts sent and received, the times between them and the status lines; a row of a kind
 * that no cell here shows is left out.
 */
class ChatMessageAdapter(context: Context, textCellInteraction: TextCellInteraction, cellInteraction: CellInteraction,
                         resendInteraction: MessageActionListener, source: String?) : c_2() {
    init {
        c(true)
        a(SelfMessageAdapter(resendInteraction))
        a(TextMessageCell())
        a(TimeDividerCell())
        a(StatusMessageCell())
    }

    /** The rows shown, in order. */
    val data: MutableList<Any>
        get() = items
}
