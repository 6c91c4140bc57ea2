/*
 * Links the lego adapter to PresenterComponent: it hands its constructor extra to each
 * PresenterComponent it is given, and unbinds the presenter when one of that component's holders
 * is recycled.
 */
package com.lorrenia.quasato.view.presenter

import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter

open class BindingAdapter(private val extra: Any? = null) : TraceLegoAdapter() {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Holders of other types skip both the base recycling and the unbind.
        if (holder is PresenterComponent<*, *, *>.ViewHolder) {
            super.onViewRecycled(holder)
            holder.presenter.unbind()
        }
    }

    /**
     * Sets extra before super.a, so it is in place for any holder the component creates
     * afterwards.
     */
    override fun a(component: LegoComponent<*, *>) {
        if (component is PresenterComponent<*, *, *>) component.setExtra(extra)
        super.a(component)
    }
}
