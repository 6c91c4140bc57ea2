package com.lorrenia.quasato.chatinterfacelib.event

/**
 * A chat message that has just come in (the chat library's message, or null when it could not be read).
 */
class MessageEvent(val message: Any?)
