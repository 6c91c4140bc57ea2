package com.lorrenia.quasato.chatinterfacelib.bean

/**
 * A chat user as the chat cache holds it; the start reads none of its fields.
 */
class ChatUserInfoBean
