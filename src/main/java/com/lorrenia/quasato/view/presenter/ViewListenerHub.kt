/*
 * Keeps a ListenerList of ViewListener objects and forwards show, hide and enabled changes to each
 * of them in iteration order.
 */
package com.lorrenia.quasato.view.presenter

import com.lorrenia.framework.utils.ListenerList

open class ViewListenerHub {
    interface ViewListener {
        fun onShow()
        fun onHide()
        fun onEnabledChanged(enabled: Boolean)
    }

    private val listeners = ListenerList<ViewListener>()

    fun addListener(listener: ViewListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ViewListener) {
        listeners.remove(listener)
    }

    fun notifyShow() {
        // Iteration stops at the first null from next() instead of checking hasNext; the same
        // pattern is used in notifyHide and notifyEnabled.
        val iterator = listeners.iterator()
        var listener = iterator.next()
        while (listener != null) {
            listener.onShow()
            listener = iterator.next()
        }
    }

    fun notifyHide() {
        val iterator = listeners.iterator()
        var listener = iterator.next()
        while (listener != null) {
            listener.onHide()
            listener = iterator.next()
        }
    }

    fun notifyEnabled(enabled: Boolean) {
        val iterator = listeners.iterator()
        var listener = iterator.next()
        while (listener != null) {
            listener.onEnabledChanged(enabled)
            listener = iterator.next()
        }
    }
}
