/*
 * Base for Lego components that can rebind a view holder with its model when a trace pass runs.
 */
package com.lorrenia.common.view.recyclerview.trace

import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoComponent

abstract class TraceComponent<V : RecyclerView.ViewHolder, M: Any> : LegoComponent<V, M>() {

    abstract fun bindView(holder: V, model: M)

}
