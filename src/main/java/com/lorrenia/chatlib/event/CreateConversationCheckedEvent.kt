/*
 * Data class holding an id and a checked flag, with generated equals, hashCode and copy.
 */
package com.lorrenia.chatlib.event

data class CreateConversationCheckedEvent(val id: String, val isChecked: Boolean)
