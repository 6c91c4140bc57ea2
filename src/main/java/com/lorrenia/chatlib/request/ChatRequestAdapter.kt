/*
 * Registers both request row components on a single adapter, and both share one long-press
 * callback.
 */
package com.lorrenia.chatlib.request

import com.quavarex.lego.LegoAdapter

class ChatRequestAdapter(listener: RequestIdCallback?) : LegoAdapter() {
    init {
        register(ChatRequestComponent(listener))
        register(ChatGroupInviteComponent(listener))
    }
}
