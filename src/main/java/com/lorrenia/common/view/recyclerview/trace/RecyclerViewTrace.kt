/*
 * Walks the item positions a RecyclerView currently shows and asks each matching TraceComponent to
 * bind that position's view holder and model again, then starts an async log upload. The visible
 * range comes from a linear or staggered layout manager. Any other layout manager gives -1, so the
 * pass ends before the loop and nothing is uploaded. Each model is matched to an adapter component
 * by its exact class, and that component is looked up again by its own class.
 */
package com.lorrenia.common.view.recyclerview.trace

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.framework.log.LogManager

/**
 * The extension below compiles to a static method with this same signature, so this wrapper needs
 * its own JVM name to avoid a clash.
 */
@JvmName("checkComponentVisiblePositionOf")
fun checkComponentVisiblePosition(recyclerView: RecyclerView) = recyclerView.checkComponentVisiblePosition()

fun RecyclerView.checkComponentVisiblePosition() {
    val adapter = this.adapter
    // The adapter must be a TraceLegoAdapter, otherwise this cast throws.
    adapter as TraceLegoAdapter

    val startPosition = findFirstVisiblePosition(this)
    // For example, visible items 3 to 7 with 20 items walks 3..7; a bound equal to itemCount finds
    // no item through getOrNull and is skipped.
    val endPosition = findLastVisiblePosition(this).coerceAtMost(adapter.itemCount)
    if (startPosition < 0 || endPosition < 0) return

    for (position in startPosition..endPosition) {
        val modelItem = adapter.items.getOrNull(position)
        val component = adapter.findComponentFor(modelItem)
            ?: continue
        val traceComponent = adapter.findComponentByClass(component::class.java)
        val viewHolder = findViewHolderForLayoutPosition(position)
        // Type arguments are erased, so only the TraceComponent class is checked at runtime.
        if (traceComponent is TraceComponent<RecyclerView.ViewHolder, Any> && viewHolder != null && modelItem != null) {
            traceComponent.bindView(
                viewHolder as RecyclerView.ViewHolder,
                modelItem
            )
        }
    }
    // Runs once per pass, after the loop, even if nothing was bound.
    LogManager.uploadLogAsync()
}

private fun findFirstVisiblePosition(view: RecyclerView): Int {
    val layoutManager = view.layoutManager
    return when (layoutManager) {
        is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
        is StaggeredGridLayoutManager -> {
            // A span showing nothing reports -1, so [4, -1, 5] gives 4 and all -1 gives -1.
            val positions = layoutManager.findFirstVisibleItemPositions(null)
            // The smallest visible position across all spans is used.
            positions.filter { it >= 0 }.minOrNull() ?: -1
        }
        else -> -1
    }
}

private fun findLastVisiblePosition(view: RecyclerView): Int {
    val layoutManager = view.layoutManager
    return when (layoutManager) {
        is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> {
            val positions = layoutManager.findLastVisibleItemPositions(null)
            // The largest visible position across all spans is used.
            positions.maxOrNull() ?: -1
        }
        else -> -1
    }
}
