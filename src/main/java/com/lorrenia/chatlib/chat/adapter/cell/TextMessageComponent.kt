package com.lorrenia.chatlib.chat.adapter.cell

import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.text.TextMessageCell

/**
 * A text bubble of the other side that tells its listener of a tap and of a long press (where the
 * finger went down), on the text cell's layout.
 */
class TextMessageComponent(private val listener: TextMessageListener?) : MessageCellAdapter<TextMessageCell.TextHolder, TextMessageComponent.Model>() {

    override fun newViewHolder(viewGroup: ViewGroup): TextMessageCell.TextHolder =
            TextMessageCell.TextHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_chat_message_cell, viewGroup, false))

    override fun bindModel(viewHolder: TextMessageCell.TextHolder, model: Model) {
        super.bindModel(viewHolder, model)
        viewHolder.text.text = model.text
        val down = Point()
        viewHolder.text.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) down.set(event.rawX.toInt(), event.rawY.toInt())
            false
        }
        viewHolder.text.setOnClickListener { listener?.onMessageClick(viewHolder.adapterPosition) }
        viewHolder.text.setOnLongClickListener {
            listener?.onMessageLongPress(model, down)
            true
        }
    }

    /** A text message: its text and the message's sender, time and state. */
    class Model : ConversationItem()
}
