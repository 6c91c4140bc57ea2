package com.lorrenia.quasato.trend

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.user.UserPreferences

fun isTrendEnabled(): Boolean {
    val debugImage = AppPreferences.debugTrendFeedImage2
    // A non-negative debug value overrides the user preference; only 1 enables either way.
    return if (debugImage >= 0) {
        AppPreferences.debugTrendFeedImage2 == 1
    } else {
        UserPreferences.feedCardType2 == 1
    }
}
