package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Joins the chat group of the family [familyId]. */
class FamilyChatJoin(@SerializedName("family_id") val familyId: Int?)
