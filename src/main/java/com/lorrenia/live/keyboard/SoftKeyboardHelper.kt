/*
 * Registers itself on the root view's layout pass when constructed. On each pass it takes the
 * keyboard height as the window height less the visible frame's bottom, never below 0. Listeners
 * hear every change of that height, and an open or a close when it crosses a sixth of the window.
 */
package com.lorrenia.live.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a window's visible frame and tells its listeners the soft keyboard's height whenever it
 * changes, and when the keyboard opens (taller than a sixth of the window) and closes.
 */
class SoftKeyboardHelper(private val rootView: View, activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface OnKeyboardListener {
        fun onKeyboardHeightChanged(heightPx: Int)
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = LinkedHashSet<OnKeyboardListener>()
    private var height = 0
    private var opened = false
    /**
     * Starts as true because init registers the listener. Removing the last listener unregisters
     * it, and adding one registers it again.
     */
    private var registered = true

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addListener(listener: OnKeyboardListener) {
        listeners.add(listener)
        if (!registered) {
            rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
            registered = true
        }
    }

    fun removeListener(listener: OnKeyboardListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            registered = false
        }
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        rootView.getWindowVisibleDisplayFrame(frame)
        val windowHeight = rootView.rootView.height
        // For example, a 1920-pixel window whose visible frame ends at 1100 gives 820. That is
        // over 320 (1920 / 6), so the keyboard counts as open.
        val now = (windowHeight - frame.bottom).coerceAtLeast(0)
        if (now == height) return
        height = now
        // The listeners are copied before each round, so a listener may add or remove listeners
        // while it is being told.
        listeners.toList().forEach { it.onKeyboardHeightChanged(now) }
        if (!opened && now > windowHeight / 6) {
            opened = true
            listeners.toList().forEach { it.onSoftKeyboardOpened(now) }
        } else if (opened && now <= windowHeight / 6) {
            opened = false
            listeners.toList().forEach { it.onSoftKeyboardClosed() }
        }
    }
}
