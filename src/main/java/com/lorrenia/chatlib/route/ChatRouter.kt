package com.lorrenia.chatlib.route

import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import io.reactivex.disposables.Disposable
import io.rong.imlib.MessageTag
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * While the RongCloud chat is signed in (between register and unregister), hands each message
 * that this client has sent on to the chat server's routes: to the other user (/chat/rec-single)
 * or to the group (/chat/rec-group).
 */
object ChatRouter {

    private var sent: Disposable? = null

    fun register() {
        if (sent != null) return
        sent = RxBus.getInstance().toObservable(RongMessageWrapper::class.java)
                .map { it.message }
                .filter { it.messageDirection == Message.MessageDirection.SEND && it.sentStatus == Message.SentStatus.SENT }
                .subscribe { route(it) }
    }

    fun unregister() {
        sent?.dispose()
        sent = null
    }

    private fun route(message: Message) {
        val content = message.content ?: return
        val objectName = content.javaClass.getAnnotation(MessageTag::class.java)?.value ?: return
        val targetId = message.targetId ?: return
        val uniqueId = message.uId ?: return
        when (message.conversationType) {
            Conversation.ConversationType.PRIVATE -> ChatApiHolder.API.routeSingleChat(
                    TargetedChatMessage(targetId, uniqueId, objectName, content, message.extra))
            Conversation.ConversationType.GROUP -> ChatApiHolder.API.routeGroupChat(
                    ChatGroupRouteBean(targetId, uniqueId, objectName, content, message.extra))
            else -> null
        }.subscribeIgnoringErrors()
    }
}
