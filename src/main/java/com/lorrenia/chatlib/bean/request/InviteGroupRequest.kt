package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Invites the users [members] into a chat group. */
class InviteGroupRequest(@SerializedName("members") val members: List<String>?)
