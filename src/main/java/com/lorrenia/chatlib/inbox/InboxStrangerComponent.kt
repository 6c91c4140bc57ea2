package com.lorrenia.chatlib.inbox

import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ConversationItemModel
import com.lorrenia.chatlib.request.ChatRequestActivity
import com.quavarex.lego.d_2

/**
 * The inbox's row of the chat requests (from people whom the user does not follow): the newest
 * request and how many are unread; a tap opens the requests' page (ChatRequestActivity). A long press asks the listener for its menu (delete).
 */
class InboxStrangerComponent(private val interaction: InboxActionListener) :
        d_2<InboxConversationComponent.ViewHolder, InboxStrangerComponent.StrangerModel>() {

    override fun a(parent: ViewGroup): InboxConversationComponent.ViewHolder {
        val holder = InboxConversationComponent.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_inbox_conversation, parent, false))
        // the row opens the requests' page
        holder.itemView.setOnClickListener { ChatRequestActivity.start(it.context) }
        holder.itemView.setOnLongClickListener {
            val model = it.tag as? StrangerModel ?: return@setOnLongClickListener false
            val location = IntArray(2).also { xy -> it.getLocationOnScreen(xy) }
            interaction.showConversationMenu(model.id, null, false, Point(location[0], location[1]))
            true
        }
        return holder
    }

    override fun a(holder: InboxConversationComponent.ViewHolder, model: StrangerModel) {
        holder.itemView.tag = model
        holder.name.setText(R.string.chatlib_message_requests)
        holder.lastMessage.text = model.lastMsg
        holder.time.visibility = View.GONE
        InboxConversationComponent.showUnread(holder.unread, model.unReadNum)
    }

    /** The requests' row: its key, unread count, newest request and its time. */
    class StrangerModel(val id: String, var unReadNum: Int, var lastMsg: String, var lastTime: Long) : ConversationItemModel() {
        override var messageLastTime: Long?
            get() = lastTime
            set(value) {
                lastTime = value ?: 0
            }
        override var messageLastMsg: String?
            get() = lastMsg
            set(value) {
                lastMsg = value.orEmpty()
            }
        override var messageUnReadNum: Int?
            get() = unReadNum
            set(value) {
                unReadNum = value ?: 0
            }

        override fun setMessageTop(top: Boolean) {
        }
    }
}
