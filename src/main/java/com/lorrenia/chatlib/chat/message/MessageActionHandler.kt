/*
 * Filters long presses before handleMessage. Presses in private conversations are ignored, and so
 * are those whose context is not an Activity, null included. Subclasses act on every other
 * message.
 */
package com.lorrenia.chatlib.chat.message

import android.app.Activity
import android.content.Context
import android.graphics.Point
import com.lorrenia.chatlib.chat.longpress.LongPressListener
import com.lorrenia.chatlib.chat.model.MessageModel
import io.rong.imlib.model.Conversation

abstract class MessageActionHandler : LongPressListener {
    companion object {
    }

    override fun onLongPress(model: MessageModel, fingerDownPoint: Point, context: Context?) {
        if (model.conversationType == Conversation.ConversationType.PRIVATE)
        return
        if (context !is Activity)
            return
        handleMessage(model)
    }

    internal abstract fun handleMessage(message: MessageModel)
}
