package com.lorrenia.quasato.chatinterfacelib.bean

/**
 * A chat user as the chat server returns it; the start reads none of its fields.
 */
class ChatUserBean
