package com.lorrenia.chatlib.chat.adapter.cell

import android.graphics.Point

/**
 * What the own text cells report: a tap on a failed message's mark (by its id) and a long press on a message
 * (where the finger went down, on the screen).
 */
interface MessageActionListener {
    fun onMessageClick(messageId: Int)

    fun onMessageLongClick(model: SelfMessageAdapter.SelfMessageModel, point: Point)
}
