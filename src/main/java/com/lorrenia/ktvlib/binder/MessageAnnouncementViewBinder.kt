package com.lorrenia.ktvlib.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.MessageAnnouncementBean

/**
 * A notice line of a room's chat: the room's announcement, or a notice of the room itself.
 * [style] is the chat's look (0: the party room's).
 */
class MessageAnnouncementViewBinder(private val context: Context, private val style: Int) :
    ItemViewBinder<MessageAnnouncementBean, MessageAnnouncementViewBinder.NoticeHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoticeHolder =
        NoticeHolder(inflater.inflate(R.layout.ktv_item_comment_queuq_down_normal, parent, false))

    override fun bindItem(holder: NoticeHolder, item: MessageAnnouncementBean) {
        val text = item.announcement
        holder.itemView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.name.text = text
    }

    class NoticeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
