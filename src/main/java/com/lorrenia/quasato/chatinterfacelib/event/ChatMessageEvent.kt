package com.lorrenia.quasato.chatinterfacelib.event

/** A chat message was notified to the user (the push receiver showed its notification). */
class ChatMessageEvent
