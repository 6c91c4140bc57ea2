/*
 * Data class serialized with room_id, type and password keys; equals, hashCode and copy cover all
 * three fields.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName

data class RoomLockRequest(
        @SerializedName("room_id")
        var roomId: Long,
        @SerializedName("type")
        var type: String,
        @SerializedName("password")
        var password: String
)
