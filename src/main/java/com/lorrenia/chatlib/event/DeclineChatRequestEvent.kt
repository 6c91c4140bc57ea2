/*
 * Immutable value holder pairing a target id with a type string, compared by value.
 */
package com.lorrenia.chatlib.event

data class DeclineChatRequestEvent(
    val targetId: String,
    val type: String
)
