package com.lorrenia.quasato.message.component

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.message.adapter.MessageListAdapter

/**
 * A pinned notice at the top of a message list (its text and the link that a tap opens).
 */
class TopMessageAdapter(private val listener: MessageListAdapter.MessageActionListener?) :
    d<TopMessageAdapter.Holder, TopMessageAdapter.Model>() {

    class Model(@JvmField val text: String?, @JvmField val actionUrl: String?)

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun a(parent: ViewGroup): Holder = Holder(TextView(parent.context))

    override fun a(holder: Holder, model: Model) {
        holder.textView.text = model.text
        holder.textView.setOnClickListener { model.actionUrl?.let { listener?.onOpenProfile(it) } }
    }
}
