package com.lorrenia.quasato.online.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Whether a room may go on in a small window over other pages when the user leaves it: the app
 * must be allowed to draw over other apps.
 */
class OnlineChecker(private val context: Context) {
    fun check(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
