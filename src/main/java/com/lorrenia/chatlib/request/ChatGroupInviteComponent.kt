/*
 * Draws one group-invite row in the request inbox and handles taps on it. The one-argument
 * override inflates the shared conversation layout and attaches click and long-click handlers once
 * per holder. The two-argument override stores the Model in the row's tag and fills the views.
 * Both handlers read that tag when the event fires, so a holder responds only after it has been
 * bound. A tap logs analytics, posts a read event and opens the chat, while a long press passes
 * the entity id to the optional callback.
 */
package com.lorrenia.chatlib.request

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoComponent
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ChatRequestItemModel
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.event.MarkRequestMessageReadEvent
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.date.TimeFormatter
import java.util.concurrent.TimeUnit

/**
 * listener may be null; long presses are then still consumed, but nothing is reported.
 */
class ChatGroupInviteComponent(private val listener: RequestIdCallback?) : LegoComponent<ChatGroupInviteComponent.GroupInviteViewHolder, ChatGroupInviteComponent.Model>() {
    override fun a(viewGroup: ViewGroup): GroupInviteViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_inbox_conversation, viewGroup, false)
        return GroupInviteViewHolder(view).apply {
            // A new listener is created for each holder because it keeps that holder to reach its
            // context.
            this.itemView.setOnClickListener(GroupInviteClickListener(this))
            this.itemView.setOnLongClickListener {
                // The tag is set during binding, so a row whose tag is not a Model ignores the
                // press.
                when (val tag = it.tag) {
                    is Model -> listener?.onIdReceived(tag.getEntityId())
                }
                // Returning true consumes the long press even when no callback is set, so no click
                // follows it.
                return@setOnLongClickListener true
            }

            this.userIcon.setBorder(R.color.chatlib_avatar_border_color, 0.5f)
        }
    }

    override fun a(viewHolder: GroupInviteViewHolder, item: Model) {
        viewHolder.itemView.tag = item
        // A null or empty URL falls back to the bundled default group avatar.
        if (item.avatarUrl.isNullOrEmpty()) {
            viewHolder.userIcon.loadImage(R.drawable.chatlib_icon_default_group_avatar)
        } else {
            viewHolder.userIcon.loadAvatar(item.avatarUrl)
        }
        // This replaces the holder's initially visible dot, which stays shown only while the
        // invite is unread.
        viewHolder.msgDot.isVisible = !item.isRead
        // If no name is known, the raw targetId is shown instead; for example, a null name and a
        // targetId of "g7" display "g7".
        viewHolder.userName.text = item.name ?: item.targetId
        // timestamp is passed to the formatter as milliseconds.
        viewHolder.lastTime.text = TimeFormatter.format(item.timestamp, TimeUnit.MILLISECONDS)
        viewHolder.lastMsg.text = if (!TextUtils.isEmpty(item.message)) item.message else ""
    }


    private class GroupInviteClickListener(private val holder: GroupInviteViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // Analytics are logged before the tag is checked, so taps that open nothing are still
            // counted.
            val infoEvent = ChatAnalytics.getCommonParams().apply {
                this["chat_message_group"] = "group"
            }
            ChatAnalytics.logEnterConversation(StateManager.getInstance().currentPageName, infoEvent)

            when (val tag = v.tag) {
                is Model -> {
                    // An empty targetId skips both the read event and the navigation.
                    if (!TextUtils.isEmpty(tag.targetId)) {
                        RxBus.getInstance().post(MarkRequestMessageReadEvent(tag.type, tag.targetId))
                        // This passes 2 for group chats and 5 otherwise, followed by the invite
                        // message and its key; the private-request row passes no key.
                        ChatActivity.openChat(holder.itemView.context, "",
                            tag.targetId, ChatMessageHelper.parseConversationType(tag.type),
                            if (tag.isGroupChat == true) 2 else 5, tag.message, tag.key)
                    }
                }
            }
        }
    }

    class GroupInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup runs on first access; the init block triggers the msgNum and msgDot lookups
         * as soon as the holder is built.
         */
        val userIcon: AvatarView by lazy { findView(R.id.img_avatar) as AvatarView }
        val msgNum: TextView by lazy { findView(R.id.tv_unread) as TextView }
        val userName: TextView by lazy { findView(R.id.tv_name) as TextView }
        val lastTime: TextView by lazy { findView(R.id.tv_time) as TextView }
        val lastMsg: TextView by lazy { findView(R.id.tv_last_message) as TextView }
        val msgDot: View by lazy { findView(R.id.iv_unread_dot) as View }

        init {
            // The unread counter is always hidden on this row, and the dot starts visible until
            // binding sets it from isRead.
            msgNum.isVisible = false
            msgDot.isVisible = true
        }

        fun findView(id: Int): View? = itemView?.findViewById(id)
    }

    /**
     * Mutable row data whose update and setter overrides change fields in place, so the next bind
     * shows the new name, avatar or read state.
     */
    class Model(@JvmField var entityId: Long, @JvmField var avatarUrl: String?, @JvmField var isRead: Boolean,
                @JvmField var targetId: String, @JvmField var name: String?, @JvmField var timestamp: Long,
                @JvmField var message: String, @JvmField var isGroupChat: Boolean, @JvmField var type: String,
                @JvmField var key: String)
        : ChatRequestItemModel() {

        override fun getEntityId(): Long = entityId

        override fun getRequestType(): String? = type

        override fun getRequestTargetId(): String? = targetId

        override fun updateName(name: String) {
            this.name = name
        }

        override fun updateAvatar(avatarUrl: String) {
            this.avatarUrl = avatarUrl
        }

        override fun setIsRequestRead(isRead: Boolean) {
            this.isRead = isRead
        }
    }
}
