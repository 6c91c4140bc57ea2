package com.lorrenia.chatlib.create

import com.lorrenia.chatlib.event.CreateConversationCheckedEvent
import com.lorrenia.framework.utils.rx.RxBus

interface CreateConversationView {

    /**
     * A null query is allowed. The activity ignores it and runs no search.
     */
    fun searchFor(query: String?)

    /** A tap on a picked user's avatar unpicks the user. */
    fun onAvatarClick(id: String) {
        RxBus.getInstance().post(CreateConversationCheckedEvent(id, false))
    }

}
