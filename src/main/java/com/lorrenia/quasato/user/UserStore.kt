package com.lorrenia.quasato.user

import com.lorrenia.quasato.user.UserPreferences.PrefValue

/** Per-user state of the feed (trend) page, kept in the current user's preferences. */
object UserStore {
    /** The Explore tab is on, which hides the post bar above the feed. */
    var isEnableExplore by PrefValue("user_enable_explore", false)

    /** The first-post reward was checked once for this user. */
    var userHasCheckFirstPostReward by PrefValue("user_has_check_first_post_reward", false)

    /** The feed tab the last session ended on. */
    var lastSessionStayLevelTwoTab: String
        get() = UserPreferences.lastSessionStayLevelTwoTab
        set(value) {
            UserPreferences.lastSessionStayLevelTwoTab = value
        }

    val trendDefaultTabId get() = UserPreferences.trendDefaultTabId

    val firstLaunchTab get() = UserPreferences.firstLaunchTab
}
