/*
 * Shows a group chat's latest message as one text row. Binding sets the text and a click listener
 * that passes the Model's actionUrl to the listener's onOpenProfile.
 */
package com.lorrenia.quasato.message.component.group

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.message.adapter.MessageListAdapter

/**
 * A group chat's latest message in the message list: tapping it opens the chat (its link).
 */
class GroupMessageBinder(private val listener: MessageListAdapter.MessageActionListener?) :
    d<GroupMessageBinder.Holder, GroupMessageBinder.Model>() {

    class Model(@JvmField val text: String?, @JvmField val actionUrl: String?)

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun a(parent: ViewGroup): Holder = Holder(TextView(parent.context))

    override fun a(holder: Holder, model: Model) {
        holder.textView.text = model.text
        /**
         * A null actionUrl or a null listener makes the tap do nothing. The listener is replaced
         * on each bind, so a recycled row never opens an earlier item's link.
         */
        holder.textView.setOnClickListener { model.actionUrl?.let { listener?.onOpenProfile(it) } }
    }
}
