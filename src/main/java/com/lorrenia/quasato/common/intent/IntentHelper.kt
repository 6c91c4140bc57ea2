package com.lorrenia.quasato.common.intent

import android.content.Intent

/**
 * What an intent tells about how a page was opened.
 */
object IntentHelper {

    /**
     * Whether the page was opened from outside the app: a link (VIEW with data) or the launcher,
     * rather than by another page of the app.
     */
    @JvmStatic
    fun isExternalLaunch(intent: Intent?): Boolean {
        if (intent == null) return false
        return (intent.action == Intent.ACTION_VIEW && intent.data != null) ||
                intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
                intent.hasCategory(Intent.CATEGORY_BROWSABLE)
    }
}
