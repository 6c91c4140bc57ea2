package com.lorrenia.quasato.chatinterfacelib.bean

/**
 * A chat group as the chat cache holds it; the start reads none of its fields.
 */
class ChatGroupInfoBean
