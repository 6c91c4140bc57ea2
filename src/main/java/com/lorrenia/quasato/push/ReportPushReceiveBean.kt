package com.lorrenia.quasato.push

import com.google.gson.annotations.SerializedName

/**
 * Tells the server that push [pushId] reached this device.
 */
class ReportPushReceiveBean(
        @SerializedName("push_id") val pushId: String?,
        @SerializedName("unique_id") val uniqueId: String?
)
