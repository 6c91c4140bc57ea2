package com.lorrenia.common.view.playbar

import com.lorrenia.common.view.floatview.FloatViewManager

/**
 * Whether the screens' play bar gives way: it hides while the floating player shows.
 */
object PlayBarState {
    @JvmStatic
    fun isHidden(): Boolean = FloatViewManager.isShowing
}
