package com.lorrenia.common.view.explore

import com.lorrenia.common.view.floatwindow.FloatWindowManager

/** The explore tabs' play status bar. */
object ExploreHelper {
    /** The bar is hidden while the floating player window shows. */
    fun isPlayStatusHidden(): Boolean = FloatWindowManager.isShowing()
}
