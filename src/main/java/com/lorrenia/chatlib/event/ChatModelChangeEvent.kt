package com.lorrenia.chatlib.event

/**
 * A chat row's model changed (its item), so that the chat draws it again.
 */
class ChatModelChangeEvent(val item: Any?)
