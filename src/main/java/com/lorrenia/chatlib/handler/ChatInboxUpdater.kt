/*
 * Consumes a ChatRequestMessageList, converts each entry into a request record through
 * ConversationMapper, and saves the non-null results to RequestMessageStore under the current
 * user's id. The id source depends on FeatureFlags.switchOff, the same way as in
 * ChatRequestDispatcher.
 */
package com.lorrenia.chatlib.handler

import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.RequestMessageStore
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.invite.ChatRequestMessageList
import com.lorrenia.chatlib.inbox.ConversationMapper
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import io.reactivex.functions.Consumer

/**
 * Persists converted request messages into the local store.
 */
class ChatInboxUpdater : Consumer<ChatRequestMessageList> {

    override fun accept(t: ChatRequestMessageList) {
        updateInbox(t)
    }

    private fun updateInbox(t: ChatRequestMessageList) {
        // Entries that ConversationMapper.toChatRequest maps to null are dropped, and a null
        // messages list yields null.
        val requestMessages = t.messages?.mapNotNull(ConversationMapper::toChatRequest)
        if (requestMessages.isNullOrEmpty()) return

        // With switchOff set, the Rong manager's id is used; otherwise the SM helper's id is
        // normalized. Saved records therefore follow whichever id scheme is active.
        val currentUserId = if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().currentUserId2
        } else {
            ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        }
        RequestMessageStore.getInstance().saveMessages(currentUserId, requestMessages)
    }
}
