package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's gift challenge settings as the server keeps them, and the rules text shown with them.
 */
class GiftChallengeConfigBean {
    @SerializedName("config")
    var config: ConfigItem? = null

    @JvmField
    @SerializedName("rules")
    var rules: List<String>? = null

    class ConfigItem {
        /** The gift value the room is challenged to reach. */
        @SerializedName("challenge_score")
        var challengeScore: Int = 0

        /** How long the challenge runs, in seconds. */
        @SerializedName("challenge_time")
        var challengeTime: Long = 0

        @SerializedName("open_auto_leave")
        var isOpenAutoLeave: Boolean = false

        @SerializedName("open_repeat")
        var isOpenRepeat: Boolean = false

        @SerializedName("open_challenge")
        var isOpenChallenge: Boolean = false

        /** What ends a failed challenge (the room's rule for a missed score). */
        @SerializedName("fail_type")
        var failType: Int = 0
    }
}
