package com.lorrenia.quasato.util

import com.lorrenia.quasato.user.UserPreferences

/**
 * Which home tab to open first: the one the user stayed on last session, looked up among the tabs
 * shown now.
 */
object FirstLaunchTabUtils {

    /** The top-level tab the user stayed on last session, or null when none was kept. */
    @JvmStatic
    fun getLastSessionTab(): String? {
        val tab = UserPreferences.lastSessionStayLevelOneTab
        return if (tab.isNullOrEmpty()) null else tab
    }

    /** Where [name] stands in [tabNames] (ignoring case), or -1 when it is not there. */
    @JvmStatic
    fun getTabPosition(name: String?, tabNames: List<String>): Int {
        if (name.isNullOrEmpty()) return -1
        return tabNames.indexOfFirst { it.equals(name, ignoreCase = true) }
    }
}
