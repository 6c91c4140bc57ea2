/*
 * Serves as a view's OnTouchListener: each touch event goes to a GestureDetector, whose listener
 * forwards single taps, double taps, long presses and flings to the GestureListener given at
 * construction.
 */
package com.lorrenia.quasato.general.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Reads taps, double taps and flings from a view's touches and hands them to the listener.
 */
class GestureHelper(context: Context, private val listener: GestureListener) : View.OnTouchListener {

    /**
     * Gestures on the view; each one is ignored unless overridden.
     */
    interface GestureListener {
        fun onSingleTapConfirmed(event: MotionEvent): Boolean = false

        fun onDoubleTap(event: MotionEvent): Boolean = false

        fun onLongPress(event: MotionEvent) {}

        fun onFling(start: MotionEvent?, end: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Accepting the down makes onTouch return true for it, so the view goes on getting the
        // gesture's later events; without it no tap or fling is reported.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = listener.onSingleTapConfirmed(e)

        override fun onDoubleTap(e: MotionEvent): Boolean = listener.onDoubleTap(e)

        override fun onLongPress(e: MotionEvent) = listener.onLongPress(e)

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            listener.onFling(e1, e2, velocityX, velocityY)
    })

    /**
     * A false result leaves the event to the view's own touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
