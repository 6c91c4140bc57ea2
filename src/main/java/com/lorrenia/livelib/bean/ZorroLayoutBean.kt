package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * One user's place in a zorro call's layout (the engine's layout notice): the user, the slot and
 * whether the user shows video.
 */
class ZorroLayoutBean {
    @SerializedName("user")
    var user: String? = null

    @SerializedName("slot")
    var slot: Int = 0

    @SerializedName("video")
    var video: Boolean = false
}
