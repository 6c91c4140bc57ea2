package com.lorrenia.common.view.recyclerview.component

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent

/**
 * A list component of feed items: [createViewHolder] and [bindData] make and fill its rows (with the
 * adapter's payloads through [onBindViewHolder]); [onViewVisible] is told when an item comes into sight
 * (from checkComponentVisiblePosition), [onViewDetachedFromWindow] when its row leaves the window.
 */
abstract class ItemComponent<M : Any, VH : RecyclerView.ViewHolder> : TraceComponent<VH, M>() {

    abstract fun createViewHolder(parent: ViewGroup): VH

    abstract fun bindData(holder: VH, model: M)

    open fun onViewVisible(holder: VH, model: M) {}

    open fun onViewDetachedFromWindow(holder: VH) {}

    open fun onBindViewHolder(holder: VH, model: M, payloads: MutableList<Any>) = bindData(holder, model)

    override fun a(parent: ViewGroup): VH = createViewHolder(parent)

    override fun a(holder: VH, model: M) = bindData(holder, model)

    override fun a(holder: VH, model: M, payloads: MutableList<Any>) = onBindViewHolder(holder, model, payloads)

    override fun bindView(holder: VH, model: M) = onViewVisible(holder, model)
}
