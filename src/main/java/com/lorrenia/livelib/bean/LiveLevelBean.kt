package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * A host's level: the level and its icon, the experience gathered and the experience that the next
 * level needs.
 */
class LiveLevelBean : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: Data? = null

    class Data {
        @SerializedName("level")
        var level: Int = 0

        @SerializedName("level_icon")
        var levelIcon: String? = null

        @SerializedName("experience")
        var experience: Long = 0L

        @SerializedName("next_level_experience")
        var nextLevelExperience: Long = 0L
    }
}
