package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * A debug message between the room's members: its type (stream, camera or a message), its
 * parameters as JSON text, who sent it and whom it is for.
 */
class LiveRoomDebugBean {
    @SerializedName("type")
    @JvmField
    var type: Int = 0

    @SerializedName("param")
    @JvmField
    var param: String? = null

    @SerializedName("target_uid")
    @JvmField
    var targetUid: Long = 0L

    @SerializedName("source_uid")
    @JvmField
    var sourceUid: Long = 0L
}
