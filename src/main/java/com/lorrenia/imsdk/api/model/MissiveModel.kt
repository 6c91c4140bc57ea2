package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.lorrenia.imsdk.api.codec.Base64Adapter

/**
 * A missive or control as it travels between client and server: the content's bytes go as
 * Base64, the sender as a contact.
 */
class MissiveModel(
        @JvmField @SerializedName(value = "msg_id") val serverId: Long,
        @JvmField @SerializedName(value = "client_msg_id") val clientId: Long,
        @JvmField @SerializedName(value = "sender") val sender: ContactModel?,
        @JvmField @SerializedName(value = "target_id") val targetId: Long,
        @JvmField @SerializedName(value = "type") val category: SessionType?,
        @JvmField @SerializedName(value = "content_type") val type: String,
        @field:JsonAdapter(Base64Adapter::class) @JvmField @SerializedName(value = "content") val content: ByteArray?,
        @JvmField @SerializedName(value = "extra") val extra: String?,
        @JvmField @SerializedName(value = "mention") val mention: MentionModel?,
        @JvmField @SerializedName(value = "client_time") val clientStamp: Long,
        @JvmField @SerializedName(value = "server_time") val serverStamp: Long
)
