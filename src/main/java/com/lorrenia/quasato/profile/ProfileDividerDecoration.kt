/*
 * getItemOffsets reserves room to the right of and below each cell, and onDraw paints the divider
 * into that room. Both read the column count from a GridLayoutManager and treat any other layout
 * manager as one column. Both do nothing when the drawable is null.
 */
package com.lorrenia.quasato.profile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R

/**
 * Draws [divider] between the cells of a grid: beside each cell that is not last in its row and
 * below each cell, sized by the divider's intrinsic width and height.
 */
class ProfileDividerDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    /**
     * Loads the grid divider drawable from resources. If it is null, the decoration adds no space
     * and draws nothing.
     */
    constructor(context: Context) : this(ContextCompat.getDrawable(context, R.drawable.profile_grid_divider))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // With 3 columns, position 5 gives 5 % 3 = 2, the last column, so its right offset is 0.
        // Position 4 gets the divider's width. With one column, every cell gets 0.
        val right = if (position % spanCount == spanCount - 1) 0 else d.intrinsicWidth
        outRect.set(0, 0, right, d.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bottom strip runs one divider width past the cell's right edge, so it also fills
            // the corner where the right and bottom strips meet.
            d.setBounds(child.left, child.bottom, child.right + d.intrinsicWidth, child.bottom + d.intrinsicHeight)
            d.draw(c)
            // Cells in the last column get only the bottom strip, which matches the 0 right
            // offset.
            if (parent.getChildAdapterPosition(child) % spanCount == spanCount - 1) continue
            d.setBounds(child.right, child.top, child.right + d.intrinsicWidth, child.bottom)
            d.draw(c)
        }
    }
}
