package com.lorrenia.quasato.locker.domain.model

/**
 * The lock screen's card for the live room the user is in: a title and a line of text, the room
 * kind's label ([typeResId] on [typeBgResId]), an icon, and where a tap leads.
 */
class LockerLive(
    val title: String?,
    val text: String?,
    val typeResId: Int,
    val typeBgResId: Int,
    val icon: String?,
    val actionUrl: String?
)
