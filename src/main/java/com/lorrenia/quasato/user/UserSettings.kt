package com.lorrenia.quasato.user

import com.lorrenia.quasato.user.UserPreferences.PrefValue

/** Per-user state of the purse (reward) tasks, kept in the current user's preferences. */
object UserSettings {
    /** 1 when the server turned the purse tasks on for this user. */
    private var purseTaskSwitch by PrefValue("purse_task_switch", 0)

    /** 0 while the user's purse task is still open. */
    private var purseTaskStatus by PrefValue("purse_task_status", 0)

    /** Whether the purse guide was shown to this user. */
    private var guideShown by PrefValue("purse_guide_shown", false)

    @JvmStatic
    fun purseTaskSwitch(): Int = purseTaskSwitch

    @JvmStatic
    fun purseTaskStatus(): Int = purseTaskStatus

    @JvmStatic
    fun isGuideShown(): Boolean = guideShown
}
