/*
 * Tells a drag from a tap using the system touch slop. Interception lets the first touch through
 * to the children and takes over the stream only after the finger moves past the slop. Moves
 * follow raw screen coordinates, and on release or cancel the view glides to the nearer side; each
 * step is passed to FloatViewManager.
 */
package com.lorrenia.common.view.floatview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The base of a floating view: the user drags it about by its head and taps it; on release it moves to the
 * nearer side of the screen. It reports each step to [FloatViewManager]'s listener.
 */
abstract class FloatViewBase(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), FloatView {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                beginTouch(ev)
                // Returning false lets a child handle a tap; the down position is still recorded
                // for a later drag.
                return false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && moved(ev)) {
                dragging = true
                FloatViewManager.notifyDragBegin(this)
            }
        }
        // Returns true once dragging, so the rest of the gesture comes to onTouchEvent and the
        // child gets a cancel.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> beginTouch(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && moved(event)) {
                    dragging = true
                    FloatViewManager.notifyDragBegin(this)
                }
                if (dragging) {
                    // Raw coordinates stay fixed while the view moves, unlike view-local ones.
                    // With startX 20 and the finger moving from raw 100 to 150, x becomes 70.
                    x = startX + event.rawX - downRawX
                    y = startY + event.rawY - downRawY
                    FloatViewManager.notifyMove(this)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    FloatViewManager.notifyRelease(this)
                    snapToSide()
                    FloatViewManager.notifyDragEnd(this)
                } else {
                    FloatViewManager.notifyClick(this)
                }
            }
            // A cancelled drag snaps to a side but reports no release.
            MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                snapToSide()
                FloatViewManager.notifyDragEnd(this)
            }
        }
        return true
    }

    private fun beginTouch(event: MotionEvent) {
        downRawX = event.rawX
        downRawY = event.rawY
        startX = x
        startY = y
        dragging = false
    }

    private fun moved(event: MotionEvent) =
        abs(event.rawX - downRawX) > touchSlop || abs(event.rawY - downRawY) > touchSlop

    private fun snapToSide() {
        val parentView = parent as? View ?: return
        // The side is chosen by comparing centres: in a parent 1080 wide, a view 200 wide at x 500
        // has its centre at 600, past 540, so it goes right to x 880.
        val toLeft = x + width / 2f < parentView.width / 2f
        val targetX = if (toLeft) 0f else (parentView.width - width).toFloat()
        // The floor of 0 keeps the range valid when the view is taller than its parent.
        val targetY = y.coerceIn(0f, (parentView.height - height).coerceAtLeast(0).toFloat())
        animate().x(targetX).y(targetY).setDuration(200L).start()
    }
}
