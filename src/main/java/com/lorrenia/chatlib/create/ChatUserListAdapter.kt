/*
 * Builds a list adapter that registers the create-conversation row component and a loading
 * component at construction.
 */
package com.lorrenia.chatlib.create

import com.quavarex.lego.c_2
import com.lorrenia.common.component.LoadingComponent

class ChatUserListAdapter : c_2() {

    init {
        a(true)
        b(true)

        a(CreateConversationComponent())
        a(LoadingComponent())
    }
}
