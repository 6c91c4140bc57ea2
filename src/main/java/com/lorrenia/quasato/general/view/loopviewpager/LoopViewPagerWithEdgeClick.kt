/*
 * Adds edge-tap paging to LoopViewPager. When the pager has a page margin or a left layout margin,
 * a tap whose screen x falls in the strip left of the centred page steps back one item, and a tap
 * in the strip right of it steps forward one item; both consume the event. Drags beyond 10 pixels,
 * taps on the page itself and pagers with no margins go through normal dispatch.
 */
package com.lorrenia.quasato.general.view.loopviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import com.lorrenia.framework.utils.ScreenUtils

class LoopViewPagerWithEdgeClick @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : LoopViewPager(context, set) {
    private var downX = 0F
    private var downY = 0F
    private val touchSlop = 10f

    private val screenWidth by lazy { ScreenUtils.getScreenWidth() }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val margin = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        if (pageMargin == 0 && margin == 0) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        }
        if (ev.action == MotionEvent.ACTION_UP) {
            val upX = ev.x
            val upY = ev.y
            val deltaX = Math.abs(upX - downX)
            val moveY = Math.abs(upY - downY)
            if (deltaX > touchSlop || moveY > touchSlop) {
                return super.dispatchTouchEvent(ev)
            }
            // A tap outside the current page switches to the neighbouring page
            val rawX = ev.rawX
            // The bound reduces to margin minus pageMargin; for example, margin 40 and pageMargin
            // 10 mean rawX below 30.
            if (rawX < screenWidth - margin - (screenWidth - margin * 2) - pageMargin) {
                currentItem -= 1
                return true
            }
            if (rawX > screenWidth - margin + pageMargin) {
                currentItem += 1
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
