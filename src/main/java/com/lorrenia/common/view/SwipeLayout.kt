package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A layout whose content the user may swipe away up or down (to leave a picture preview, say), while
 * sideways swipes stay with the content (a pager). Swiping works only while the layout is [open]; a swipe
 * that goes past a quarter of the height, or flings, carries the content off and reports
 * [OnLayoutSwipeListener.onOpened]; a shorter one springs back and reports [OnLayoutSwipeListener.onClosed].
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface OnLayoutSwipeListener {
        /** The content sprang back after a swipe in [direction] ([DIRECTION_UP] or [DIRECTION_DOWN]). */
        fun onClosed(direction: Int)

        /** The content was swiped away in [direction]. */
        fun onOpened(direction: Int)
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 4
    private var listener: OnLayoutSwipeListener? = null
    private var swipeEnabled = false
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    fun setOnLayoutSwipeListener(listener: OnLayoutSwipeListener?) {
        this.listener = listener
    }

    /** Lets the user swipe the content away. */
    fun open() {
        swipeEnabled = true
    }

    /** Holds the content in place (a zoomed picture pans instead). */
    fun close() {
        swipeEnabled = false
        if (dragging) settle(0f, 0f)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                if (dy > touchSlop && dy > dx * 2) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) return super.onTouchEvent(event)
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (!dragging && abs(dy) > touchSlop) dragging = true
                if (dragging) moveContent(dy)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val velocity = tracker.yVelocity
                tracker.recycle()
                velocityTracker = null
                if (dragging) settle(event.y - downY, velocity)
                dragging = false
            }
        }
        return true
    }

    private fun moveContent(dy: Float) {
        for (i in 0 until childCount) getChildAt(i).translationY = dy
    }

    private fun settle(dy: Float, velocity: Float) {
        dragging = false
        val direction = if (dy < 0) DIRECTION_UP else DIRECTION_DOWN
        val away = height > 0 && (abs(dy) > height / 4f || (abs(velocity) > minFling && velocity * dy > 0))
        val target = if (away) direction * height.toFloat() else 0f
        for (i in 0 until childCount) getChildAt(i).animate().translationY(target).setDuration(200L).start()
        if (away) listener?.onOpened(direction) else listener?.onClosed(direction)
    }

    companion object {
        const val DIRECTION_UP = -1
        const val DIRECTION_DOWN = 1
    }
}
