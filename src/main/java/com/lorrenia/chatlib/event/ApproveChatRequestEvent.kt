/*
 * Immutable value holder pairing a target id with a type string; equality compares both fields.
 */
package com.lorrenia.chatlib.event

data class ApproveChatRequestEvent(
    val targetId: String,
    val type: String
)
