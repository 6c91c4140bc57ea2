package com.lorrenia.chatlib.chat.adapter.user.item

import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean

/**
 * The card of the other user at the top of a private chat.
 */
class ChatUserInfo(@JvmField var user: ChatUserBean?) {
    fun update(user: ChatUserBean?) {
        this.user = user
    }
}
