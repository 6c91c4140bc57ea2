package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** The live chat's list layout: a smooth scroll to a new row runs slower than the default. */
class ScrollSpeedLinearLayoutManger(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /** The chat asks for the position after its last row (its item count) to scroll to its end. */
    override fun scrollToPosition(position: Int) = super.scrollToPosition(minOf(position, itemCount - 1))

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = super.calculateSpeedPerPixel(displayMetrics) / 0.3f
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
