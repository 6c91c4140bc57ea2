/*
 * Provides bindView, a delegate that looks up a child of the item view by id on first access,
 * casts it to the requested View type and caches it, throwing IllegalStateException with the id
 * and property name when nothing is found.
 */
package com.lorrenia.quasato.view.presenter.binding

import android.view.View
import com.lorrenia.quasato.view.presenter.HasItemView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> HasItemView.bindView(id: Int): ReadOnlyProperty<HasItemView, V> = lazyView(id, defaultFinder)

/**
 * Searches with findViewById on getItemView(), so the item view must exist by the first access.
 */
private val HasItemView.defaultFinder: HasItemView.(Int) -> View?
    get() = { getItemView().findViewById(it) }

/**
 * The cast to V is unchecked, so a view of another type fails where the property is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> lazyView(id: Int, finder: T.(Int) -> View?) = LazyViewProperty<T, V> { thisRef, desc ->
    (finder(thisRef, id) ?: failNotFound(id, desc)) as V
}

private fun failNotFound(id: Int, desc: KProperty<*>): Nothing {
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")
}
