/*
 * Keeps its own list of every component passed to a, so a visible item can be matched to a
 * component by model class or by component class.
 */
package com.lorrenia.common.view.recyclerview.trace

import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.LegoComponent

open class TraceLegoAdapter: LegoAdapter() {

    private val components = arrayListOf<LegoComponent<*, *>>()

    override fun a(component: LegoComponent<*, *>) {
        super.a(component)
        components.add(component)
    }

    /**
     * Matches the exact runtime class, not subclasses; a null model or no match gives null, and
     * the first registered match wins.
     */
    fun findComponentFor(modelItem: Any?): LegoComponent<*, *>? {
        modelItem ?: return null
        return components
            .firstOrNull { it.modelClass == modelItem::class.java }
    }

    fun findComponentByClass(componentClass: Class<*>?): LegoComponent<RecyclerView.ViewHolder, Any>? {
        return if (componentClass == null) null else components
            .firstOrNull { it::class.java == componentClass }
                as? LegoComponent<RecyclerView.ViewHolder, Any>
    }

}
