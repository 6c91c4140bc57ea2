package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Creates a chat group of the users [members]. */
class CreateGroupRequest(@SerializedName("members") val members: List<String>?)
