package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** This device as the push and session endpoints take it: the user, the push token, whether to keep it. */
class DeviceRequest(
        @SerializedName("user_id") val userId: String?,
        @SerializedName("push_token") val pushToken: String?,
        @SerializedName("keep_device") val keepDevice: Boolean)
