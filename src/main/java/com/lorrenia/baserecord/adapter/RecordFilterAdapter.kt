/*
 * Adapts a list of filter models for a RecyclerView, with one shared RecordFilterItemComponent
 * creating and binding every cell.
 */
package com.lorrenia.baserecord.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.baserecord.component.RecordFilterItemComponent

/**
 * The horizontal strip of filters in the filter dialog. Items that are not
 * [RecordFilterItemComponent.Model]s are not shown.
 */
class RecordFilterAdapter : RecyclerView.Adapter<RecordFilterItemComponent.ViewHolder>() {

    /**
     * All cells share this component, and a click reads the callback only when it happens, so a
     * callback set later also applies to cells already bound.
     */
    private val component = RecordFilterItemComponent()
    private val items = mutableListOf<RecordFilterItemComponent.Model>()

    fun setCallback(callback: RecordFilterItemComponent.FilterAdapterCallback?) {
        component.callback = callback
    }

    fun setData(list: List<Any?>) {
        items.clear()
        // Positions here count only the kept models: [model, null, model] gives 2 items.
        list.forEach { if (it is RecordFilterItemComponent.Model) items.add(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = component.createViewHolder(parent)

    override fun onBindViewHolder(holder: RecordFilterItemComponent.ViewHolder, position: Int) {
        component.bind(holder, items[position])
    }

    override fun getItemCount(): Int = items.size
}
