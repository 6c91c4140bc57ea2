package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Approves the chat request of the user [userId]. */
class ChatApprove(@SerializedName("user_id") val userId: String?)
