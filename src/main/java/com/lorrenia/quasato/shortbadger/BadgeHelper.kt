package com.lorrenia.quasato.shortbadger

import android.content.ComponentName
import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * The unread count on the app's launcher icon, for the launchers that show one. The launcher
 * finds the app's entry itself, so the component only names which one the caller means.
 */
object BadgeHelper {

    /** Shows [count] on the icon; 0 or less clears it. Returns whether the launcher took it. */
    @JvmStatic
    fun applyCount(context: Context?, component: ComponentName?, count: Int): Boolean {
        if (context == null) {
            return false
        }
        return if (count > 0) ShortcutBadger.applyCount(context, count) else removeCount(context, component)
    }

    @JvmStatic
    fun removeCount(context: Context?, component: ComponentName?): Boolean {
        return context != null && ShortcutBadger.removeCount(context)
    }
}
