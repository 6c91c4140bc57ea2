/*
 * Lets the user pick up to 20 of the current room's comment messages and turns the picks into
 * ChatSelectBean values. reloadChatSelects builds models from RoomManager's message list off the
 * main thread and passes them to view. setChatSelectListener keeps the messages list in step with
 * each model's selected flag, and getChatSelects converts that list.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.ktvlib.comment.MessageCommentComponent.MessageCommentModel
import com.lorrenia.ktvlib.contract.ChatSelectPresenter
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean
import com.lorrenia.quasato.online.bean.MessageCommentBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList

class ChatMessagePresenter : ChatSelectPresenter() {
    private val messages = mutableListOf<MessageCommentModel>()
    private var lastCount = 0
    /**
     * Read once at construction. It falls back to 0 when RoomManager has no room.
     */
    private val roomId: Long = RoomManager.getRoomData().room?.id ?: 0L

    /**
     * Wraps only MessageCommentBean entries of the room's message list, skipping all other types,
     * and emits the whole list once before completing.
     */
    private object ChatMessageSource : ObservableOnSubscribe<List<Any>> {
        override fun subscribe(e: ObservableEmitter<List<Any>>) {
            val src = LinkedList<MessageCommentModel>()
            RoomManager.getRoomData().messageList.forEach { msg ->
                if (msg is MessageCommentBean) {
                    MessageCommentModel().apply {
                        message = msg
                        src.add(this)
                    }
                }
            }
            e.onNext(src)
            e.onComplete()
        }

    }

    override fun reloadChatSelects() {
        val observer = object : BaseObserver<List<Any>>() {
            override fun onComplete() {
            }

            override fun onNext(list: List<Any>) {
                view?.showSelectList(list)
            }

            override fun onError(e: Throwable) {
            }

        }
        // The list is built on the computation scheduler and delivered on the main thread, where
        // view is updated. Errors are dropped.
        Observable.create(ChatMessageSource)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        // Registered so that the base presenter's disposal can cancel the load.
        addDisposable(observer.disposable)
    }

    override fun isSelectEnabled(): Boolean {
        // Selection stays enabled while fewer than 20 messages are held.
        return messages.size < 20
    }

    override fun setChatSelectListener(message: MessageCommentModel) {
        if (message.selected) {
            // The contains check keeps a message that is reported selected twice from being
            // counted twice.
            if (!messages.contains(message)) {
                messages.add(message)
            }
        } else {
            messages.remove(message)
        }
        val current = messages.size
        // at most 20 messages can be selected
        if (lastCount < 20 && current == 20) {
            // The view is cleared only when the count crosses the limit: 19 to 20 here, and 20 to
            // 19 in the next branch. Moves within 0 to 19 don't clear it.
            view?.clearItems()
        } else if (current < 20 && lastCount == 20) {
            view?.clearItems()
        }
        lastCount = current
    }

    override fun getChatSelects(): List<ChatSelectBean> {
        return messages.mapNotNull {
            toChatSelectBean(it)
        }
    }

    private fun toChatSelectBean(mcm: MessageCommentModel): ChatSelectBean {
        val mcb = mcm.message
        // A missing message text becomes an empty string, as does a formatted result of null.
        val messageText = HashTagUtils.formatText(mcb?.message, null)?.toString() ?: ""
        return ChatSelectBean().apply {
            targetId = roomId.toString()
            sender = mcb?.userBean?.uid?.toString() ?: ""
            // Integer division by 1000. For example, a timeStamp of 1500 gives 1, and a missing
            // message or timestamp gives 0.
            msgTime = ((mcb?.timeStamp ?: 0L) / 1000).toInt()
            chatType = 2
            msgType = 0
            msg = messageText
        }
    }

    companion object
}
