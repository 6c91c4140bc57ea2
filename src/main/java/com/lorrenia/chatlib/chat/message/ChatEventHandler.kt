/*
 * Receives a message id and lets each handler decide what happens with it.
 */
package com.lorrenia.chatlib.chat.message

interface ChatEventHandler {
    open fun onEvent(messageId: Int)
}
