/*
 * Both passes walk the visible children in order and place them in rows: onMeasure sums the row
 * widths and heights into the group's size and sets the overflow flag, and onLayout places each
 * child or collapses it. Each pass decides the row breaks on its own, so a change to the wrapping
 * rule must be made in both. The attached adapter's setData and setAdapter both rebuild the
 * children, which triggers a new measure and layout.
 */
package com.lorrenia.framework.view.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its tags out in rows, left to right (gravity 1) or right to left (gravity 2), starting a new
 * row when a tag does not fit; tags past the last allowed row (setMaxRow) are left out, and
 * isOverflow tells whether some were at the last measure. Its tags come from a [FlowViewAdapter].
 */
class TagGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ViewGroup(context, attrs, defStyleAttr) {

    /**
     * One gap, 6dp, both between tags in a row and between rows. At density 2 it is 12px.
     */
    private val spacing = Math.round(6 * resources.displayMetrics.density)
    private var gravity = GRAVITY_LEFT
    private var maxRow = Int.MAX_VALUE
    private var overflow = false
    private var adapter: FlowViewAdapter? = null

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        requestLayout()
    }

    fun setMaxRow(maxRow: Int) {
        this.maxRow = maxRow
        requestLayout()
    }

    fun isOverflow(): Boolean = overflow

    fun setAdapter(adapter: FlowViewAdapter?) {
        // Detaches the previous adapter so that its later setData calls no longer rebuild this
        // group.
        this.adapter?.attach(null)
        this.adapter = adapter
        adapter?.attach(this)
        rebuild()
    }

    internal fun rebuild() {
        // Every child is dropped and made anew, one per model, and no view is reused.
        removeAllViews()
        val a = adapter ?: return
        for (i in 0 until a.getCount()) {
            addView(a.createView(this, a.getModel(i)))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With an UNSPECIFIED width there is no limit, so every tag stays on the first row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var rows = 0
        var rowWidth = 0
        var rowHeight = 0
        var height = 0
        var widest = 0
        overflow = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            val gap = if (rowWidth == 0) 0 else spacing
            // A tag starts a new row when it is the first one or does not fit. For example, with
            // maxWidth 300, rowWidth 250, a 12px gap and w 50, the total is 312, which is more
            // than 300, so the tag wraps.
            if (rows == 0 || (!unbounded && rowWidth + gap + w > maxWidth)) {
                // When maxRow rows are already open, this tag and all later ones are dropped. A
                // maxRow of 0 drops every tag.
                if (rows == maxRow) {
                    overflow = true
                    break
                }
                // The previous row's height and one gap are added only when a later row begins.
                if (rows > 0) height += rowHeight + spacing
                rows++
                rowWidth = w
                rowHeight = h
            } else {
                rowWidth += gap + w
                rowHeight = maxOf(rowHeight, h)
            }
            widest = maxOf(widest, rowWidth)
        }
        if (rows > 0) height += rowHeight
        // With a bounded width the group takes the whole given width; without one it takes its
        // widest row plus padding.
        val width = if (unbounded) widest + paddingLeft + paddingRight else MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var rows = 0
        var x = 0
        var y = paddingTop
        var rowHeight = 0
        var full = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            // Once full is set it stays set, so every later child goes through the left-out
            // branch, because rows stays equal to maxRow.
            if (full || rows == 0 || x + spacing + w > maxWidth) {
                if (rows == maxRow) {
                    // Left out: laid out with no room.
                    full = true
                    child.layout(0, 0, 0, 0)
                    continue
                }
                if (rows > 0) y += rowHeight + spacing
                rows++
                x = 0
                rowHeight = 0
            } else {
                x += spacing
            }
            // Right gravity mirrors x from the right padding edge. For example, with a width of
            // 300, no padding, x 0 and w 50, left is 250.
            val left = if (gravity == GRAVITY_RIGHT) r - l - paddingRight - x - w else paddingLeft + x
            child.layout(left, y, left + w, y + h)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
    }

    companion object {
        const val GRAVITY_LEFT = 1
        const val GRAVITY_RIGHT = 2
    }
}
