/*
 * Gson shape for one session: its type, the number of unread messages, the user or group contact,
 * the last message and a callback string. The contact is read from "user_info" or "group_info",
 * matching the alternate names in ContactModel.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

class SessionModel(
        @JvmField @SerializedName(value = "type") val type: SessionType?,
        @JvmField @SerializedName(value = "num") val unreadCount: Int,
        @JvmField @SerializedName(value = "user_info", alternate = ["group_info"]) val contact: ContactModel,
        @JvmField @SerializedName(value = "last_msg") val missive: MissiveModel?,
        @JvmField @SerializedName(value = "callback") val callback: String?
)
