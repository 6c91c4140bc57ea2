/*
 * Adds spacing to a grid list. The first adapter item gets a top gap of topMargin, and single-span
 * items get left and right insets chosen by their column. While the list has scrolled less than
 * topMargin, onDraw paints that gap with the app_bg colour. setTopMargin changes the gap for later
 * layout and draw passes.
 */
package com.lorrenia.quasato.profile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import kotlin.math.abs

class GridSpacingDecoration(context: Context, private val spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null, private val spanCount: Int = 3)
    : RecyclerView.ItemDecoration() {
    private var topMargin = context.getResources().getDimension(R.dimen.margin_normal_8)
    private var sideMargin = context.getResources().getDimension(R.dimen.margin_normal_1)
    private val dividerPaint = Paint()

    init {
        dividerPaint.color = context.resources.getColor(R.color.app_bg)
    }

    fun setTopMargin(margin: Float) {
        topMargin = margin
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The band is painted only while part of the top gap can still be on screen. Its bottom
        // edge is fixed at y = topMargin.
        if (abs(parent.computeVerticalScrollOffset()) < topMargin) {
            canvas.drawRect(parent.left.toFloat(), parent.top.toFloat(), parent.right.toFloat(), topMargin, dividerPaint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        // NO_POSITION (-1) matches neither branch, so the rect stays zero.
        val position = parent.getChildAdapterPosition(view)

        if (position == 0) {
            outRect.top = topMargin.toInt()
        }
        if (position > 0) {
            if (spanSizeLookup != null && spanSizeLookup.getSpanSize(position) == 1) {
                // The column counts from two items back. For example, position 5 with spanCount 3
                // gives 3 % 3 = 0, the first column. Position 1 gives -1, which matches no column
                // because Kotlin's % keeps the sign.
                val offsetPosition = position - 2
                if (ResourceUtils.isRtl()) {
                    applyOffsetsRtl(offsetPosition, outRect)
                } else {
                    applyOffsetsLtr(offsetPosition, outRect)
                }
            }
        }
    }

    /**
     * Every column gets a total inset of 2 * sideMargin / spanCount, so all columns keep equal
     * widths. With sideMargin 12 and spanCount 3, the columns get right 8, then left 4 and right
     * 4, then left 8. Remainders above 2 set nothing.
     */
    private fun applyOffsetsLtr(position: Int, outRect: Rect) {
        if (position % spanCount == 0) {
            outRect.right = (2 * sideMargin / spanCount).toInt()
        } else if (position % spanCount == 1) {
            outRect.right = (sideMargin / spanCount).toInt()
            outRect.left = (sideMargin / spanCount).toInt()
        } else if (position % spanCount == 2) {
            outRect.left = (2 * sideMargin / spanCount).toInt()
        }
    }

    /**
     * Mirrors applyOffsetsLtr, with the first column on the right edge.
     */
    private fun applyOffsetsRtl(position: Int, outRect: Rect) {
        if (position % spanCount == 0) {
            outRect.left = (2 * sideMargin / spanCount).toInt()
        } else if (position % spanCount == 1) {
            outRect.right = (sideMargin / spanCount).toInt()
            outRect.left = (sideMargin / spanCount).toInt()
        } else if (position % spanCount == 2) {
            outRect.right = (2 * sideMargin / spanCount).toInt()
        }
    }
}
