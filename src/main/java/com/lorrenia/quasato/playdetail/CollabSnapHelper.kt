/*
 * Tracks which child of a vertical RecyclerView sits nearest the list's top padding edge and
 * reports it to registered SnapCallbacks while the list scrolls. It can also smooth-scroll a given
 * adapter position to that edge. setRecyclerView must first be called with a non-null list: it
 * attaches the scroll listener and builds the vertical OrientationHelper. findSnapView, the
 * listener and CenterSmoothScroller all measure with that shared helper.
 */
package com.lorrenia.quasato.playdetail

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class CollabSnapHelper {

    /**
     * Built from the layout manager present when setRecyclerView runs. Reading it before any
     * non-null setRecyclerView call throws UninitializedPropertyAccessException.
     */
    private lateinit var verticalHelper: OrientationHelper

    private var recyclerView: RecyclerView? = null

    fun setRecyclerView(recycler: RecyclerView?) {
        // The identity check keeps the same scroll listener from being added twice to one list.
        // Otherwise the old list is detached before the new one is attached, so only one list ever
        // drives the callbacks.
        if (recyclerView === recycler) {
            return
        }
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = recycler
        if (recycler != null) {
            recycler.addOnScrollListener(scrollListener)
            verticalHelper = OrientationHelper.createVerticalHelper(recycler.layoutManager)
        }
    }

    /**
     * Each registered callback is called in insertion order on every state change and every scroll
     * that finds a snap child.
     */
    val listeners = ArrayList<SnapCallback>()

    fun addListener(listener: SnapCallback) {
        listeners.add(listener)
    }

    interface SnapCallback {
        fun onSnapStateChanged(recyclerView: RecyclerView, helper: OrientationHelper, scrollState: Int, position: Int)
        fun onSnapScrolled(recyclerView: RecyclerView, helper: OrientationHelper, scrollState: Int, dy: Int, progressToCenter: Float, position: Int)
    }

    fun scrollToPosition(position: Int, snapToCenter: Boolean) {
        val recycler = recyclerView ?: return
        val layoutManager = recycler.layoutManager ?: return
        // A missing list or layout manager, an out-of-range position, or a layout manager that is
        // not a ScrollVectorProvider makes this a no-op.
        if (position < 0 || position >= layoutManager.itemCount) return
        createSmoothScroller(snapToCenter)?.let { scroller ->
            scroller.targetPosition = position
            layoutManager.startSmoothScroll(scroller)
        }
    }

    /**
     * The adapter position of findSnapView's child, or -1 when there is no list or no child.
     */
    val snapPosition get() = findSnapView()?.let { recyclerView?.getChildAdapterPosition(it) } ?: -1

    /**
     * Child whose offset lies nearest to the helper's reference offset.
     */
    fun findSnapView(): View? {
        val layoutManager = recyclerView?.layoutManager ?: return null
        val childCount = layoutManager.childCount
        if (childCount == 0) return null
        val center = verticalHelper.startAfterPadding
        var minDelta = Int.MAX_VALUE
        var result: View? = null
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            // Measures each child's decorated top edge against the top padding edge. With padding
            // 0, children starting at -120 and 300 give deltas 120 and 300, so the first child
            // wins. The comparison is strict, so ties keep the earlier child.
            val childCenter = verticalHelper.getDecoratedStart(child)
            val delta = Math.abs(childCenter - center)
            if (delta < minDelta) {
                minDelta = delta
                result = child
            }
        }
        return result
    }

    private fun createSmoothScroller(snapToCenter: Boolean): RecyclerView.SmoothScroller? {
        val recycler = recyclerView ?: return null
        return if (recycler.layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            CenterSmoothScroller(recycler.context, this, snapToCenter)
        } else {
            null
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Holds the last state seen in onScrollStateChanged, so each onSnapScrolled call carries
        // the current idle, dragging or settling state.
        private var scrollState = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            scrollState = newState
            val view = findSnapView() ?: return
            val position = recyclerView.getChildAdapterPosition(view)
            listeners.forEach { it.onSnapStateChanged(recyclerView, verticalHelper, scrollState, position) }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val view = findSnapView() ?: return
            val position = recyclerView.getChildAdapterPosition(view)
            // Positive when the snap child's top is above the padding edge. For example, a top at
            // -100 with a 400-pixel item gives a distance of 100 and progressToCenter of 0.25.
            // Listeners receive this distance as dy, not the scroll delta.
            val distance = verticalHelper.startAfterPadding - verticalHelper.getDecoratedStart(view)
            val progressToCenter = Math.abs(distance.toFloat() / verticalHelper.getDecoratedMeasurement(view))
            listeners.forEach { it.onSnapScrolled(recyclerView, verticalHelper, scrollState, distance, progressToCenter, position) }
        }
    }

    companion object {
        class CenterSmoothScroller(context: Context, private val snapHelper: CollabSnapHelper, private val snapToCenter: Boolean) : LinearSmoothScroller(context) {
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                snapHelper.recyclerView ?: return
                // Pixels between the target's top edge and the padding edge, negative when the
                // edge lies above it. Scrolling by this amount brings the two edges together.
                val distance = (snapHelper.verticalHelper.getDecoratedStart(targetView) - snapHelper.verticalHelper.startAfterPadding)
                // Without snapToCenter the move takes 1 ms, an almost instant jump. With it, a
                // decelerating animation runs whose length grows with the distance. If the
                // computed time is 0, no update is applied.
                val time = if (snapToCenter) calculateTimeForDeceleration(Math.abs(distance)) else 1
                if (time > 0) {
                    action.update(0, distance, time, mDecelerateInterpolator)
                }
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Dividing 30 ms per inch by the screen density gives ms per pixel: at 480 dpi,
                // one pixel takes 0.0625 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }

            companion object {
                const val MILLISECONDS_PER_INCH = 30f
            }
        }
    }
}
