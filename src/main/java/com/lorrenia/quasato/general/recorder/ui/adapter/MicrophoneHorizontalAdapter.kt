/*
 * Keeps its own item list but borrows a FilterAdapter only to inflate and bind rows, so these rows
 * look and react as they do in that adapter.
 */
package com.lorrenia.quasato.general.recorder.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter

/**
 * The microphones in a horizontal row, each drawn as a [FilterAdapter] row; a tap is handed to
 * [filterListener].
 */
class MicrophoneHorizontalAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    private val rows = FilterAdapter()
    private val items = ArrayList<FilterAdapter.FilterItem>()

    /**
     * The listener lives on the borrowed adapter, so a tap in these rows reaches whatever is set
     * there.
     */
    var filterListener: FilterAdapter.OnFilterSelectListener?
        get() = rows.filterListener
        set(value) {
            rows.filterListener = value
        }

    /**
     * Copies the elements, so later changes to the caller's list show only after the next call;
     * every row is rebound.
     */
    fun setItems(list: List<FilterAdapter.FilterItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterAdapter.FilterViewHolder =
        rows.inflateViewHolder(parent)

    override fun onBindViewHolder(holder: FilterAdapter.FilterViewHolder, position: Int) =
        rows.bindFilterItem(holder, items[position])

    override fun getItemCount(): Int = items.size
}
