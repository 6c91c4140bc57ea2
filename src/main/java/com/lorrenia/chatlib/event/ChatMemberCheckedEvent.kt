/*
 * Value pair of an id and a checked flag, compared field by field.
 */
package com.lorrenia.chatlib.event

data class ChatMemberCheckedEvent(val id: String, val isChecked: Boolean)
