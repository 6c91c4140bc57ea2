/*
 * Holds one conversation's type, target id, last message and timestamp, each defaulted.
 */
package com.lorrenia.quasato.chatinterfacelib.bean

data class ChatConversationBean(
    val conversationType: Int = 1,
    val targetImId: String? = "",
    val lastMessage: String? = "",
    val timestamp: Long = 0
)
