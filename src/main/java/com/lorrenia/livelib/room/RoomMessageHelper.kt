package com.lorrenia.livelib.room

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.RoomChatMsgBean
import com.lorrenia.livelib.room.delegate.RoomDelegate
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand

/**
 * The live room's chat source: the room server hands it the room's events (its message listener),
 * it keeps their chat rows (others' comments, users entering) until the chat list takes them, and
 * hands each new batch to the list's listener while one is set.
 */
class RoomMessageHelper : RoomDelegate.MessageListener {

    fun interface OnLoadPendingMessagesListener {
        fun onLoadPendingMessageDone(list: List<RoomChatMsgBean>)
    }

    private val pending = ArrayList<RoomChatMsgBean>()
    private var listener: OnLoadPendingMessagesListener? = null

    override fun onRoomEvent(type: Int, vararg args: Any?) {
        when (type) {
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val users = args.getOrNull(0) as? List<UserInfo> ?: return
                addMessages(2, users, 0L, null)
            }
            1002 -> {
                val command = args.getOrNull(0) as? RoomMessageCommand ?: return
                // The user's own comment is shown when it is sent.
                if (command.fromUid == args.getOrNull(1) as? Long) return
                add(listOf(RoomChatMsgBean().apply {
                    chatType = 100
                    roomId = command.roomId
                    fromUid = command.fromUid
                    fromNickName = command.userInfo?.nickName ?: command.fromNickName
                    chatContent = command.chatContent
                    userInfo = command.userInfo
                    mentionedUidList = command.mentionedUidList
                    roles = command.userInfo?.roles
                }))
            }
        }
    }

    /** Adds a row for each of [users] (type 2: each one entered the room). */
    fun addMessages(type: Int, users: List<UserInfo>, level: Long?, extra: String?) {
        if (type != 2) return
        add(users.map {
            RoomChatMsgBean().apply {
                chatType = 300
                chatActionType = 301
                fromUid = it.uid
                fromNickName = it.nickName
                userInfo = it
                roles = it.roles
                chatContent = ResourceUtils.getString(R.string.live_entermsg)
            }
        })
    }

    private fun add(rows: List<RoomChatMsgBean>) {
        val ready: List<RoomChatMsgBean>
        val to: OnLoadPendingMessagesListener
        synchronized(pending) {
            pending.addAll(rows)
            to = listener ?: return
            ready = ArrayList(pending)
            pending.clear()
        }
        to.onLoadPendingMessageDone(ready)
    }

    /** Hands the rows kept so far to [listener], and each new batch after them. */
    fun loadPendingMessages(listener: OnLoadPendingMessagesListener) {
        synchronized(pending) { this.listener = listener }
        add(emptyList())
    }

    fun clear() {
        synchronized(pending) { pending.clear() }
    }

    fun stop() {
        synchronized(pending) { listener = null }
    }

    fun release() {
        stop()
        clear()
    }
}
