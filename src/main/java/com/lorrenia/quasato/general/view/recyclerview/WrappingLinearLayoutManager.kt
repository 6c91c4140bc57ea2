package com.lorrenia.quasato.general.view.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list that takes the height of its items inside a scrolling page; with scrolling off it
 * never scrolls by itself, so the page around it scrolls instead.
 */
class WrappingLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
