package com.lorrenia.common.view.floatwindow

import com.lorrenia.common.view.floatview.FloatViewManager

/**
 * Tells the screens whether the floating player window is up (they then hide their own play bar).
 */
object FloatWindowManager {
    @JvmStatic
    fun isShowing(): Boolean = FloatViewManager.isShowing
}
