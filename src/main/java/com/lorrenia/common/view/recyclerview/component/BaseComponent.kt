package com.lorrenia.common.view.recyclerview.component

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent

/**
 * A list component whose items are also reported when they come into sight: [onCreateViewHolder] and
 * [onBindViewHolder] make and fill its rows, [bindView] (from checkComponentVisiblePosition) sees them shown.
 */
abstract class BaseComponent<VH : RecyclerView.ViewHolder, T : Any> : TraceComponent<VH, T>() {

    abstract fun onCreateViewHolder(viewGroup: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, item: T)

    override fun a(parent: ViewGroup): VH = onCreateViewHolder(parent)

    override fun a(holder: VH, model: T) = onBindViewHolder(holder, model)
}
