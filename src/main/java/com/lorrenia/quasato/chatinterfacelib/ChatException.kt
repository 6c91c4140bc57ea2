/*
 * Chat-specific IllegalStateException that carries only a message.
 */
package com.lorrenia.quasato.chatinterfacelib

class ChatException(msg: String) : IllegalStateException(msg) {
}
