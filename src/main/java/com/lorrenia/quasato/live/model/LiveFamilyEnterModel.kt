package com.lorrenia.quasato.live.model

import com.google.gson.annotations.SerializedName

/**
 * The family banner of a host's live room: its cover, title and colours, and where a tap goes
 * (showStyle 1 tells the room, any other opens the deeplink).
 */
class LiveFamilyEnterModel {
    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("start_color")
    var startColor: String? = null

    @SerializedName("end_color")
    var endColor: String? = null

    @SerializedName("show_style")
    var showStyle: Int = 0

    @SerializedName("deeplink")
    var deeplink: String? = null
}
