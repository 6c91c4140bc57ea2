/*
 * Adds the gap before each item except the first, taking the direction from the layout manager.
 */
package com.lorrenia.common.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels between a list's items (none before the first).
 */
class SpaceItemDecoration2(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        // A layout manager that is not a LinearLayoutManager counts as horizontal, so its items
        // get space on the left.
        val vertical = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (vertical) outRect.top = space else outRect.left = space
    }
}
