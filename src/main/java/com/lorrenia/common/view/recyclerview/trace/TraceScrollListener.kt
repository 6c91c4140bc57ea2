/*
 * Triggers the visibility trace only when scrolling settles to idle, so each stop gives one pass
 * instead of one per scrolled frame.
 */
package com.lorrenia.common.view.recyclerview.trace

import androidx.recyclerview.widget.RecyclerView

open class TraceScrollListener: RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.checkComponentVisiblePosition()
        }
    }

}
