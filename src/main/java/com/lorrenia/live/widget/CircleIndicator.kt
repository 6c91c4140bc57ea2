/*
 * Keeps the pager's page count and current page in count and current: setViewPager reads them and
 * listens for page changes, the listener updates current and redraws, onMeasure sizes the view to
 * fit count dots, and onDraw paints them centred.
 */
package com.lorrenia.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots under a [ViewPager], one a page, the current page's dot lit. Hidden for a single
 * page.
 */
class CircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val radius = 3 * density
    private val gap = 6 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null
    private var count = 0
    private var current = 0

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            current = position
            invalidate()
        }
    }

    /** Follows pager's pages from now on (the dots are counted again on each call). */
    fun setViewPager(pager: ViewPager?) {
        // Detaches from the previous pager first, so that pager's page changes no longer move this
        // indicator's lit dot.
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = pager
        pager?.addOnPageChangeListener(pageListener)
        count = pager?.adapter?.count ?: 0
        current = pager?.currentItem ?: 0
        // INVISIBLE rather than GONE, so the row keeps its measured space with zero or one page.
        visibility = if (count > 1) VISIBLE else INVISIBLE
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the dots plus the gaps between them. At density 2 (radius 6px, gap 12px),
        // three pages give 3*12 + 2*12 = 60px.
        val width = if (count > 0) (count * 2 * radius + (count - 1) * gap).toInt() else 0
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 0) {
            return
        }
        val total = count * 2 * radius + (count - 1) * gap
        // Centres the row in the full width, leaving padding aside. With width 100 and total 60,
        // the dot centres fall at 26, 50 and 74.
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            // Unlit dots are white at alpha 0x66, about 40% opaque.
            paint.color = if (i == current) Color.WHITE else Color.argb(0x66, 0xFF, 0xFF, 0xFF)
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }
}
