/*
 * Gives each list item room for the divider in getItemOffsets, then paints the divider into that
 * room in onDraw, below or to the right of each attached child. A null divider adds neither space
 * nor drawing.
 */
package com.lorrenia.common.view.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] between a list's items: below each item for [orientation] 1 (a vertical list), beside it
 * for 0 (a horizontal one). [drawLast] tells whether the last item gets one too.
 */
class SpaceItemDecoration(private val orientation: Int, private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    var drawLast: Boolean = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        // This matches the skip in onDraw, so when drawLast is false the last item gets neither
        // space nor a divider.
        if (!drawLast && isLast(view, parent, state)) return
        if (orientation == VERTICAL) outRect.set(0, 0, 0, d.intrinsicHeight) else outRect.set(0, 0, d.intrinsicWidth, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!drawLast && isLast(child, parent, state)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == VERTICAL) {
                // Adding translationY makes the divider follow items while they animate; the top
                // is the child's bottom edge plus its bottom margin.
                val top = child.bottom + params.bottomMargin + child.translationY.toInt()
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            } else {
                val left = child.right + params.rightMargin + child.translationX.toInt()
                d.setBounds(left, parent.paddingTop, left + d.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }

    private fun isLast(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A child with no adapter position (NO_POSITION) is never counted as last; otherwise the
        // position must equal itemCount - 1, so with 10 items that is position 9.
        return position != RecyclerView.NO_POSITION && position == state.itemCount - 1
    }

    private companion object {
        const val VERTICAL = 1
    }
}
