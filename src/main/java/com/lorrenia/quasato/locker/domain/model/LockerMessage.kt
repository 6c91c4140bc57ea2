package com.lorrenia.quasato.locker.domain.model

/**
 * The lock screen's card for unread messages: a title, a line of text, how many are unread, an
 * icon, and where a tap leads (the inbox).
 */
class LockerMessage(
    val title: String?,
    val text: String?,
    val unreadDescription: String?,
    val icon: String?,
    val actionUrl: String?
)
