/*
 * Shows the other side's text in a bubble: newViewHolder inflates the message cell layout into a
 * TextHolder, and bindModel puts the model's text into that holder's text view after the base
 * binding has run.
 */
package com.lorrenia.chatlib.chat.adapter.cell.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.framework.utils.ext.bindView

/**
 * The cell of a text that the other side sent.
 */
class TextMessageCell : MessageCellAdapter<TextMessageCell.TextHolder, TextMessageModel>() {
    override fun newViewHolder(viewGroup: ViewGroup): TextHolder =
            TextHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_chat_message_cell, viewGroup, false))

    /**
     * The text comes from ConversationItem.update, which sets it only for TextMessage content, so
     * a model built from any other content shows no text.
     */
    override fun bindModel(viewHolder: TextHolder, model: TextMessageModel) {
        super.bindModel(viewHolder, model)
        viewHolder.text.text = model.text
    }

    /**
     * The holder that TextMessageComponent also uses, so both cells need a layout that has
     * tv_message.
     */
    class TextHolder(itemView: View) : MessageCellAdapter.MessageCellHolder(itemView) {
        val text: TextView by bindView(R.id.tv_message)
    }
}
