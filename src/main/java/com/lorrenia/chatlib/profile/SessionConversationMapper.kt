/*
 * Rx mapping step that turns a session entity into a conversation by delegating to
 * ConversationIdHelper.toConversation with a null second argument. It keeps no state, so the
 * single object can be shared by every stream.
 */
package com.lorrenia.chatlib.profile

import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.imsdk.entity.SessionEntity
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation

object SessionConversationMapper : Function<SessionEntity, Conversation> {

    override fun apply(t: SessionEntity): Conversation {
        return toConversation(t)
    }


    private fun toConversation(session: SessionEntity): Conversation {
        return ConversationIdHelper.toConversation(session, null)
    }


}
