package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName

/**
 * One ranking entrance of the room tab's header: its ranking ("stars", "gifters" or "rooms") and
 * the avatars or covers of its first three.
 */
class RankEntranceBean {
    @SerializedName("type")
    @JvmField
    var type: String? = null

    @SerializedName("data")
    @JvmField
    var data: List<String>? = null
}
