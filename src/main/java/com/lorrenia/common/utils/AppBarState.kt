package com.lorrenia.common.utils

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Follows an AppBarLayout's offset: [state] is [EXPANDED] when it is fully open, [COLLAPSED] when fully
 * closed and [MOVING] in between.
 */
class AppBarState : AppBarLayout.OnOffsetChangedListener {

    var state: Int = EXPANDED
        private set

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        state = when {
            verticalOffset == 0 -> EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> COLLAPSED
            else -> MOVING
        }
    }

    companion object {
        const val EXPANDED = 0
        const val COLLAPSED = 1
        const val MOVING = 2
    }
}
