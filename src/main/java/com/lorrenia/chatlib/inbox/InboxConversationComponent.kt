package com.lorrenia.chatlib.inbox

import com.lorrenia.chatlib.bean.ConversationInfo
import com.lorrenia.chatlib.bean.ConversationItemModel
import io.rong.imlib.model.Conversation

/**
 * The inbox's conversation row.
 */
class InboxConversationComponent {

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

        override val messageTop: Boolean
            get() = top

        override fun setMessageTop(top: Boolean) {
            this.top = top
        }
    }
}
