/*
 * Adapter for BaseRecyclerActivity. Its init configures the base with two flags and a
 * LoadingComponent, and addComponent passes further components through that same call.
 */
package com.lorrenia.common.view.container.adapter

import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.d_2
import com.lorrenia.common.component.LoadingComponent

class RecyclerViewContainerAdapter : c_2() {
    init {
        this.a(true)
        this.b(false)
        this.a(LoadingComponent())
    }

    fun <V : RecyclerView.ViewHolder, M> addComponent(component: d_2<V, M>) {
        a(component)
    }
}
