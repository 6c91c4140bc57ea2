package com.lorrenia.chatlib.chat.adapter.tip.status

/**
 * A line of status in a chat (a request sent or received, a limit reached); a %s in the text is the other side's name.
 */
class StatusMessageModel @JvmOverloads constructor(@JvmField val text: String, @JvmField var name: String? = null) {
    fun updateName(name: String?) {
        this.name = name
    }
}
