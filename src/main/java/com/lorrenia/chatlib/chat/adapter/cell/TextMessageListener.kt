package com.lorrenia.chatlib.chat.adapter.cell

import android.graphics.Point

/** What a text cell reports: a tap on a message (by its position) and a long press, where the finger went down. */
interface TextMessageListener {
    fun onMessageClick(position: Int)

    fun onMessageLongPress(model: TextMessageComponent.Model, fingerDownPoint: Point)
}
