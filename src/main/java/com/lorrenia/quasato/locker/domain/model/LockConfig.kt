package com.lorrenia.quasato.locker.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The server's lock screen settings: whether recommendations may show on the lock screen, and
 * how long after one the next may come.
 */
class LockConfig {
    @SerializedName("recommend_enabled")
    var recommendEnabled: Boolean = false

    @SerializedName("interval_minutes")
    var intervalMinutes: Int = 0
}
