/*
 * Read-only delegate that runs its initializer on the first read and returns the stored result
 * afterwards.
 */
package com.lorrenia.quasato.view.presenter.binding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class LazyViewProperty<T, out V>(private val initializer: (T, KProperty<*>) -> V)
    : ReadOnlyProperty<T, V> {
    /**
     * Marks the not-yet-computed state, so a null from the initializer is stored and not
     * recomputed.
     */
    private object Uninitialized

    private var value: Any? = Uninitialized

    /**
     * One value is kept per delegate instance, whatever thisRef later reads pass in.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == Uninitialized) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST") return value as V
    }
}
