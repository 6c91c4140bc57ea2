/*
 * Gson result holding the server entries and an optional heartbeat interval.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

data class ServerList(
        @JvmField @SerializedName(value = "heartbeat_interval") val heartbeat: Int?,
        @SerializedName(value = "server_list") override val items: List<ServerModel>?
) : PaginationModel<ServerModel>()
