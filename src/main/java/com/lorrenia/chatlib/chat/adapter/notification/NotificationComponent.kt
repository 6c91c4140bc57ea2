/*
 * Shows a notice as one centred line: the first override inflates the tip layout, whose root must
 * be a TextView, and the second puts the model's content into it or hides it.
 */
package com.lorrenia.chatlib.chat.adapter.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.cell.TextCallback
import com.quavarex.lego.d_2

/** A notice line in a chat (its content), centred between the messages. */
class NotificationComponent(private val callback: TextCallback?) : d_2<NotificationComponent.Holder, NotificationComponent.NotificationModel>() {

    /**
     * The cast fails if the tip layout's root is anything but a TextView.
     */
    override fun a(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_chat_tip, parent, false) as TextView)

    override fun a(holder: Holder, model: NotificationModel) {
        holder.content.text = model.content
        // A null or empty content hides the row as GONE so it takes no space; the visibility is
        // set on every bind, so a reused row with content shows again.
        holder.content.visibility = if (model.content.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    class Holder(val content: TextView) : RecyclerView.ViewHolder(content)

    class NotificationModel {
        var content: String? = null
    }
}
