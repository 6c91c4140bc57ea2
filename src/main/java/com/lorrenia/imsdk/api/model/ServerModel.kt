/*
 * One server address for Gson: the host is read from "host" or "ip", along with the port and a TLS
 * flag.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

data class ServerModel(
        @JvmField @SerializedName(value = "host", alternate = ["ip"]) val host: String,
        @JvmField @SerializedName(value = "port") val port: Int,
        @JvmField @SerializedName(value = "tls") val tls: Boolean
)
