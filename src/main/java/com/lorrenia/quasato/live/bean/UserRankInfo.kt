package com.lorrenia.quasato.live.bean

import com.google.gson.annotations.SerializedName

/**
 * A user's own place in a ranking (0 when unranked) and score.
 */
class UserRankInfo {
    @SerializedName("rank")
    var rank: Int = 0

    @SerializedName("score")
    var score: Long = 0
}
