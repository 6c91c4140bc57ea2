/*
 * Callback for a long-pressed message, given the finger's screen-down point and a context.
 */
package com.lorrenia.chatlib.chat.longpress

import android.content.Context
import android.graphics.Point
import com.lorrenia.chatlib.chat.model.MessageModel

interface LongPressListener {
    fun onLongPress(model: MessageModel, downPoint: Point, context: Context)
}
