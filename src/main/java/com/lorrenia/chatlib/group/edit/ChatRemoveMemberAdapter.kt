package com.lorrenia.chatlib.group.edit

import com.quavarex.lego.c_2
import com.lorrenia.chatlib.create.ChatUserIntroWithCheckComponent

/**
 * The group's members, each with a check box.
 */
class ChatRemoveMemberAdapter : c_2() {

    init {
        a(ChatUserIntroWithCheckComponent())
    }

    fun setItems(items: List<Any>) {
        b(items)
    }

    /** Draws a shown member's row again, or adds the member at the end. */
    fun addItem(item: Any) {
        val index = getItems().indexOf(item)
        if (index >= 0) notifyItemChanged(index) else a(item)
    }
}
