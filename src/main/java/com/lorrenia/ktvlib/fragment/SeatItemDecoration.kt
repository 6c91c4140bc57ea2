/*
 * A RecyclerView decoration that gives every item 8dp of space above and below, converted to
 * pixels on each offset query. The left and right offsets stay as the base decoration leaves them.
 */
package com.lorrenia.ktvlib.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils

class SeatItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = ResourceUtils.dp2px(8)
        outRect.top = ResourceUtils.dp2px(8)
    }
}
