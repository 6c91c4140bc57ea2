package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * The body that saves a room's gift challenge settings: status 0 opens the challenge, 1 closes
 * it, 2 only saves the settings.
 */
class GiftChallengeConfigReqBean(
    @SerializedName("room_id") val roomId: Long,
    @SerializedName("status") val status: Int,
    @SerializedName("challenge_time") val challengeTime: Long,
    @SerializedName("open_repeat") val openRepeat: Int,
    @SerializedName("open_auto_leave") val openAutoLeave: Int,
    @SerializedName("challenge_score") val challengeScore: Int
)
