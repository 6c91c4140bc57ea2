/*
 * Builds an adapter for avatar items and passes the given listener to the avatar component for its
 * taps.
 */
package com.lorrenia.chatlib.create

import com.quavarex.lego.c_2

class CreateConversationAdapter(listener: CreateConversationView) : c_2() {

    init {
        a(true)

        a(CreateConversationAvatarComponent().apply { this.listener = listener })
    }
}
