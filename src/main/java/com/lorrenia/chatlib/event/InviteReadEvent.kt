package com.lorrenia.chatlib.event

/** The user marked all family invitations read (the invitations page's menu). */
class InviteReadEvent
