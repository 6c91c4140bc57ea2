package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/** A member who gave to the host's task: who, under what name, and the card it shows. */
class LiveAnchorTaskGifterBean {
    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("stage_name")
    var stageName: String? = null

    @SerializedName("profile_image")
    var avatar: String? = null

    @SerializedName("integral")
    var integral: Long = 0L

    @SerializedName("privilege_id")
    var privilegeId: String? = null
}
