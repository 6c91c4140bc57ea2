package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** A chat request to the user [userId], with its first [message]. */
class ChatRequest(@SerializedName("user_id") val userId: String?, @SerializedName("message") val message: String?)
