/*
 * Data class pairing a type string with an id; type comes first, which matters for positional
 * callers.
 */
package com.lorrenia.chatlib.event

data class MarkRequestMessageReadEvent(
    val type: String,
    val id: String
)
