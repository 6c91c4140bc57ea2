/*
 * Shows a status line: the tip layout's TextView is filled by using the model's text as a format
 * pattern with the other side's name as its one argument.
 */
package com.lorrenia.chatlib.chat.adapter.tip.status

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.quavarex.lego.d_2

/**
 * A line of status in a chat, with the other side's name in it.
 */
class StatusMessageCell : d_2<StatusMessageCell.Holder, StatusMessageModel>() {
    override fun a(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_chat_tip, parent, false) as TextView)

    override fun a(holder: Holder, model: StatusMessageModel) {
        // A null name becomes "", so a text of "%s joined" shows " joined"; a % that is not part
        // of a valid format specifier makes String.format throw.
        holder.text.text = String.format(model.text, model.name.orEmpty())
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
