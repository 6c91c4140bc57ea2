/*
 * Data class holding a group id and the list of member ids it refers to.
 */
package com.lorrenia.chatlib.event

data class MemberRemovedEvent(val groupId: String, val memberIds: List<String>)
