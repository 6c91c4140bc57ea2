package com.lorrenia.framework.view.flow

import android.view.View
import android.view.ViewGroup

/**
 * Makes the views of a [TagGroup] from its models; setting new models rebuilds the group.
 */
abstract class FlowViewAdapter {

    private var models: List<Any> = emptyList()
    private var group: TagGroup? = null

    abstract fun createView(parent: ViewGroup, model: Any): View

    fun setData(models: List<Any>) {
        this.models = ArrayList(models)
        group?.rebuild()
    }

    internal fun attach(group: TagGroup?) {
        this.group = group
    }

    internal fun getCount(): Int = models.size

    internal fun getModel(position: Int): Any = models[position]
}
