/*
 * Single-field data class carrying a group id, compared by value.
 */
package com.lorrenia.chatlib.event

data class LeaveGroupEvent(val groupId: String)
