/*
 * Draws one private chat-request row in the request inbox and handles taps and long presses on it.
 * The one-argument override inflates the conversation layout, attaches a shared click handler and
 * a per-holder long-click handler, and sets the avatar border. The two-argument override puts the
 * Model into the row's tag before filling the views. The handlers only act on that tag, so unbound
 * rows do nothing. A tap logs analytics, posts a read event and opens the chat, while a long press
 * reports the entity id.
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
 * With a null listener, long presses are swallowed without reporting anything.
 */
class ChatRequestComponent(private val listener: RequestIdCallback?) : LegoComponent<ChatRequestComponent.ChatRequestViewHolder, ChatRequestComponent.Model>() {

    override fun a(viewGroup: ViewGroup): ChatRequestViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.chatlib_item_inbox_conversation, viewGroup, false)
        return ChatRequestViewHolder(view).apply {
            // A single stateless object serves every row because it gets the context and the data
            // from the clicked view.
            this.itemView.setOnClickListener(ChatRequestClickListener)
            this.itemView.setOnLongClickListener {
                // The Model tag is present only after binding; any other tag makes the long press
                // a no-op.
                when (val tag = it.tag) {
                    is Model -> listener?.onIdReceived(tag.getEntityId())
                }
                // Always returning true keeps a long press from also firing the click handler.
                return@setOnLongClickListener true
            }
            this.userIcon.setBorder(R.color.chatlib_avatar_border_color, 0.5f)
        }
    }

    override fun a(viewHolder: ChatRequestViewHolder, model: Model) {
        viewHolder.itemView.tag = model

        // A missing or empty URL shows the bundled strangers icon instead of a remote avatar.
        if (model.avatarUrl.isNullOrEmpty()) {
            viewHolder.userIcon.loadImage(R.drawable.chatlib_icon_msg_strangers)
        } else {
            viewHolder.userIcon.loadAvatar(model.avatarUrl)
        }
        // The dot is visible only for unread requests, which overrides the initial state set in
        // the holder's init block.
        viewHolder.msgDot.isVisible = !model.isRead
        // A null name falls back to targetId; for example, name null and targetId "u42" shows
        // "u42".
        viewHolder.userName.text = model.name ?: model.targetId
        // The formatter reads timestamp in milliseconds.
        viewHolder.lastTime.text = TimeFormatter.format(model.timestamp, TimeUnit.MILLISECONDS)
        // An empty message clears the preview so that no stale text from a recycled row remains.
        viewHolder.lastMsg.text = if (!TextUtils.isEmpty(model.message)) model.message else ""
    }

    class ChatRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookups are lazy, but init reads msgNum and msgDot, so those two resolve as soon as
         * the holder is constructed.
         */
        val userIcon: AvatarView by lazy { itemView.findViewById<View>(R.id.img_avatar) as AvatarView }
        val msgNum: TextView by lazy { itemView.findViewById<View>(R.id.tv_unread) as TextView }
        val userName: TextView by lazy { itemView.findViewById<View>(R.id.tv_name) as TextView }
        val lastTime: TextView by lazy { itemView.findViewById<View>(R.id.tv_time) as TextView }
        val lastMsg: TextView by lazy { itemView.findViewById<View>(R.id.tv_last_message) as TextView }
        val msgDot: View by lazy { itemView.findViewById<View>(R.id.iv_unread_dot) as View }

        init {
            // The numeric unread badge is never shown on request rows.
            msgNum.isVisible = false
            msgDot.isVisible = true
        }
    }

    /**
     * The fields are mutable so the overrides below can patch the row in place, and the next bind
     * reflects those changes.
     */
    class Model(@JvmField var entityId: Long, @JvmField var avatarUrl: String?, @JvmField var isRead: Boolean,
                @JvmField var targetId: String, @JvmField var name: String?, @JvmField var timestamp: Long,
                @JvmField var message: String, @JvmField var isGroupChat: Boolean,
                @JvmField var type: String)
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

    private object ChatRequestClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Analytics are sent before the tag is checked, so taps on rows without a valid target
            // are still logged.
            val infoEvent = ChatAnalytics.getCommonParams().apply {
                this["chat_message_group"] = "private"
            }
            ChatAnalytics.logEnterConversation(StateManager.getInstance().currentPageName, infoEvent)

            when (val tag = v.tag) {
                is Model -> {
                    // A tap on a row with an empty targetId posts no read event and opens no chat.
                    if (!TextUtils.isEmpty(tag.targetId)) {
                        RxBus.getInstance().post(MarkRequestMessageReadEvent(tag.type, tag.targetId))
                        // This passes 2 for group chats and 5 otherwise, along with the request
                        // message; unlike the group-invite row, no key is passed.
                        ChatActivity.openChat(v.context, "",
                            tag.targetId, ChatMessageHelper.parseConversationType(tag.type),
                            if (tag.isGroupChat == true) 2 else 5, tag.message)
                    }
                }
            }
        }

    }
}
