/*
 * Builds and fills the inbox's conversation rows. The row-creating a(parent) inflates the layout
 * once per holder and wires touch, click and long-press listeners. Those listeners read the row's
 * current ConversationModel from itemView.tag, which the binding a(holder, model) sets on every
 * bind, so a recycled row acts on the model bound to it last. The touch listener stores the
 * finger's screen position in the holder's fingerDown, and the long press hands that position to
 * the listener. ConversationModel maps its top flag onto ConversationItemModel's messageTop, and
 * showUnread is also used by InboxStrangerComponent.
 */
package com.lorrenia.chatlib.inbox

import android.annotation.SuppressLint
import android.graphics.Point
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ConversationInfo
import com.lorrenia.chatlib.bean.ConversationItemModel
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import io.rong.imlib.model.Conversation

/**
 * The inbox's conversation row: whom it is with, the last message (or the draft), its time and
 * unread count. A tap opens the conversation's chat (a family's group: the family's chat); a long press asks the listener for the row's
 * menu (delete, pin) at the finger.
 */
class InboxConversationComponent(private val interaction: InboxActionListener, private val source: String?) :
        d_2<InboxConversationComponent.ViewHolder, InboxConversationComponent.ConversationModel>() {

    @SuppressLint("ClickableViewAccessibility")
    override fun a(parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_inbox_conversation, parent, false))
        // Records ACTION_DOWN's raw (screen) coordinates. Returning false leaves the event
        // unconsumed, so the click and long-press listeners still fire.
        holder.itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) holder.fingerDown.set(event.rawX.toInt(), event.rawY.toInt())
            false
        }
        holder.itemView.setOnClickListener {
            // A row with no ConversationModel tag ignores the tap.
            val model = it.tag as? ConversationModel ?: return@setOnClickListener
            // A null type is converted as a private chat.
            val chatType = ConversationConverter.toPushTypeCode(model.type ?: Conversation.ConversationType.PRIVATE)
            // a family's chat group opens as the family's chat
            val familyId = model.info?.familyId
            // A null or empty familyId opens the plain chat URL, and any other value opens the
            // family chat URL. A null conversationId becomes an empty string.
            UrlRouter.openUrl(it.context, if (familyId.isNullOrEmpty()) DeepLinks.BUILDER.getChatUrl(chatType, model.conversationId.orEmpty())
                    else DeepLinks.BUILDER.getFamilyChatUrl(chatType, model.conversationId.orEmpty(), familyId))
        }
        holder.itemView.setOnLongClickListener {
            val model = it.tag as? ConversationModel ?: return@setOnLongClickListener false
            // Point(holder.fingerDown) passes a copy, so later touches on this row don't move the
            // point that the menu was asked at.
            interaction.showConversationMenu(model.conversationId, model.type, model.top, Point(holder.fingerDown))
            // Returning true consumes the long press, so no click follows it.
            true
        }
        return holder
    }

    override fun a(holder: ViewHolder, model: ConversationModel) {
        // The listeners set in a(parent) read the model from this tag.
        holder.itemView.tag = model
        holder.avatar.load(model.info?.profile)
        // Falls back to the conversation id when the name is null or empty.
        holder.name.text = model.info?.name?.takeIf { it.isNotEmpty() } ?: model.conversationId
        // A non-empty draft replaces the last message and is shown through the chatlib_draft
        // format string.
        holder.lastMessage.text = if (model.draft.isNullOrEmpty()) model.messageLastMsg
                else holder.itemView.context.getString(R.string.chatlib_draft, model.draft)
        // A null or non-positive time leaves the text blank. Any other time is shown relative to
        // now, with minute resolution.
        holder.time.text = model.messageLastTime?.takeIf { it > 0 }?.let {
            DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        }
        // A null unread count counts as 0, which hides the badge.
        showUnread(holder.unread, model.messageUnReadNum ?: 0)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: AvatarView by bindView(R.id.img_avatar)
        val name: TextView by bindView(R.id.tv_name)
        val lastMessage: TextView by bindView(R.id.tv_last_message)
        val time: TextView by bindView(R.id.tv_time)
        val unread: TextView by bindView(R.id.tv_unread)
        /**
         * The screen position of the last finger-down on this row, written by the touch listener.
         */
        val fingerDown = Point()
    }

    /**
     * A conversation of the inbox: whom it is with, its last message, unread and mention counts,
     * draft and pinning.
     */
    class ConversationModel(
            var conversationId: String?,
            var type: Conversation.ConversationType?,
            override var messageUnReadNum: Int?,
            override var messageLastMsg: String?,
            var draft: CharSequence?,
            var info: ConversationInfo?,
            override var messageLastTime: Long?,
            var top: Boolean,
            var mentionCount: Int
    ) : ConversationItemModel() {

        /**
         * messageTop reads the top flag and setMessageTop writes it, so both names share one
         * field.
         */
        override val messageTop: Boolean
            get() = top

        override fun setMessageTop(top: Boolean) {
            this.top = top
        }
    }

    companion object {
        /**
         * A count of 0 or below hides the badge, but the text is set anyway; a count of 3 shows
         * "3".
         */
        fun showUnread(view: TextView, count: Int) {
            view.visibility = if (count > 0) View.VISIBLE else View.GONE
            view.text = count.toString()
        }
    }
}
