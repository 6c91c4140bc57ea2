package com.lorrenia.imsdk.entity

/**
 * One conversation: with a user (SINGLE) or a group (GROUP). The stick and block times are 0 when
 * the session is neither sticked nor blocked.
 */
data class SessionEntity(
    val targetId: Long,
    val category: Category2,
    val name: String?,
    val avatar: String?,
    val unreadCount: Int,
    val stickedTime: Long,
    val blockedTime: Long
) {
    val sticked: Boolean get() = stickedTime > 0
    val blocked: Boolean get() = blockedTime > 0
}
