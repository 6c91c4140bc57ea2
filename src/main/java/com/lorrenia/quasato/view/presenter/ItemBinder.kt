/*
 * Pairs a viewer with the model bound to it: bindModel stores the model, unbind clears it, isBound
 * reports whether one is held, and context comes from the viewer's item view.
 */
package com.lorrenia.quasato.view.presenter

import android.content.Context

abstract class ItemBinder<M: Any, V: HasItemView>(viewer: V, val payload: Any?) {
    private var viewer: V? = viewer
    /**
     * Throws IllegalArgumentException if viewer is null; this class assigns it only from the
     * constructor argument.
     */
    fun requireView(): V {
        return viewer ?: throw IllegalArgumentException("Please ensure this view binder is called bind()!")
    }
    private var model: M? = null
    /**
     * Check isBound first, because before bindModel or after unbind there is no model to return.
     */
    fun getModel(): M = model as M
    open fun bindModel(model: M) {
        this.model = model
    }
    open fun unbind() {
        model = null
    }
    val isBound: Boolean
        get() = model != null
    val context: Context
        get() = requireView().getItemView().context
}
