/*
 * Window extensions that set lock-screen flags and system UI visibility to show content over the
 * lock screen or hide the status and navigation bars.
 */
package com.lorrenia.framework.utils.ext

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Window.setLockScreenWindowFlag() {
    addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * Same as setLockScreenWindowFlag, plus a request to dismiss the keyguard.
 */
fun Window.setLockScreenWindowWithDismissFlag() {
    addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
}

fun Window.dismissKeyGuard() {
    addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
}

fun Window.hideStatusBar() {
    // IMMERSIVE is added only from KitKat onward, the API level that defines that flag.
    val uiFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    } else {
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
    // This replaces the whole systemUiVisibility value, so any flags set earlier are cleared.
    decorView.systemUiVisibility = uiFlags
}

/**
 * Hides the status and navigation bars (a swipe from an edge shows them for a while), with the
 * content laid out under them.
 */
fun Window.hideSystemUi() {
    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}
