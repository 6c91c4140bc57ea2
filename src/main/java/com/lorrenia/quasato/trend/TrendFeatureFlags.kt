/*
 * Reports whether the trend feed is on: a debug preference of 0 or more overrides the user's feed
 * card type, and only the value 1 enables it.
 */
package com.lorrenia.quasato.trend

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.user.UserPreferences

fun isTrendEnabled(): Boolean {
    val debugImage = AppPreferences.debugTrendFeedImage
    return if (debugImage >= 0) {
        AppPreferences.debugTrendFeedImage == 1
    } else {
        UserPreferences.feedCardType == 1
    }
}
