/*
 * Renders the chat's first line from one fixed string resource, in the same row layout the other
 * chat lines use.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.MessageTopBean

/**
 * The first line of a room's chat: the room's welcome and rules.
 */
class MessageTopViewBinder(private val context: Context) :
    ItemViewBinder<MessageTopBean, MessageTopViewBinder.TopHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TopHolder =
        TopHolder(inflater.inflate(R.layout.ktv_item_comment_queuq_down_normal, parent, false))

    override fun bindItem(holder: TopHolder, item: MessageTopBean) {
        // No field of the item is read, so every top row shows the same text.
        holder.name.setText(R.string.party_room_message_top)
    }

    class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout's single text view, which holds the whole line.
         */
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
