/*
 * Property delegates that find views by id on first read and keep them. Each overload pairs a
 * finder for its host type with a LazyProperty, which looks up against the object holding the
 * property. Only the Fragment overloads pass a root function, so only their views are found again
 * once the fragment's view object changes. A missing id throws IllegalStateException from bindView
 * and bindViews, while bindOptionalView yields null.
 */
package com.lorrenia.framework.utils.ext

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * [View.findViewById]の遅延呼び出し.
 * 呼ばれるまでイニシャライズされないため、Viewが見つかる前に使う分には問題ない
 */
fun <V: View> View.bindView(@IdRes id: Int): ReadOnlyProperty<View, V> = lazyBind(id, viewFinder(this))
fun <V: View> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Activity, V> = lazyBind(id, activityFinder(this))
fun <V: View> Dialog.bindView(@IdRes id: Int): ReadOnlyProperty<Dialog, V> = lazyBind(id, dialogFinder(this))
fun <V: View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, V> = lazyBind(id, fragmentFinder(this), fragmentRoot)
fun <V: View> RecyclerView.ViewHolder.bindView(@IdRes id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = lazyBind(id, holderFinder(this))


/**
 * [View.findViewById]の遅延呼び出し.
 * 呼ばれるまでイニシャライズされないため、Viewが見つかる前に使う分には問題ない
 */
fun <V: View> View.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<View, V?> = lazyBindOptional(id, viewFinder(this))
fun <V: View> Fragment.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<Fragment, V?> = lazyBindOptional(id, fragmentFinder(this), fragmentRoot)
fun <V: View> RecyclerView.ViewHolder.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> = lazyBindOptional(id, holderFinder(this))

/**
 * [View.findViewById]の遅延呼び出し.　指定したViewIDすべてが見つからない場合はエラー
 * 呼ばれるまでイニシャライズされないため、Viewが見つかる前に使う分には問題ない
 */
fun <V: View> View.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<View, List<V>> = lazyBindViews(ids, viewFinder(this))
fun <V: View> Fragment.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<Fragment, List<V>> = lazyBindViews(ids, fragmentFinder(this), fragmentRoot)
fun <V: View> RecyclerView.ViewHolder.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<RecyclerView.ViewHolder, List<V>> = lazyBindViews(ids, holderFinder(this))

/**
 * Searches the view passed in at read time, which is the object whose property is read.
 */
private fun viewFinder(view: View): (View, Int) -> View? = { root, id -> root.findViewById<View>(id) }
private fun activityFinder(activity: Activity): (Activity, Int) -> View? = { host, id -> host.findViewById<View>(id) }
private fun dialogFinder(dialog: Dialog): (Dialog, Int) -> View? = { host, id -> host.findViewById<View>(id) }
/**
 * The Fragment's view is null before it is created and after it is destroyed, so a lookup then
 * finds nothing: bindView throws and bindOptionalView gives null until the view exists.
 */
private fun fragmentFinder(fragment: Fragment): (Fragment, Int) -> View? = { host, id -> host.view?.findViewById<View>(id) }
/** A Fragment's bindings belong to its present view: a view created anew (a pager's page attached again) is looked up anew. */
private val fragmentRoot: (Fragment) -> Any? = { it.view }
/**
 * Searches only itemView; with no root function, each holder looks up once and keeps the result
 * across rebinds.
 */
private fun holderFinder(holder: RecyclerView.ViewHolder): (RecyclerView.ViewHolder, Int) -> View? = { host, id -> host.itemView.findViewById<View>(id) }

private fun throwViewNotFound(id: Int, desc: KProperty<*>): Nothing {
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")
}

private fun <T: Any, V: View> lazyBind(@IdRes id: Int, finder: (T, Int) -> View?, root: (T) -> Any? = { null }): LazyProperty<T, V> {
    // The cast to V is unchecked, so a view of the wrong type throws ClassCastException where the
    // caller uses it, not here.
    return LazyProperty(initializer = { thisRef, desc -> (finder(thisRef, id) ?: throwViewNotFound(id, desc)) as V }, root = root)
}

private fun <T: Any, V: View> lazyBindOptional(id: Int, finder: (T, Int) -> View?, root: (T) -> Any? = { null }): LazyProperty<T, V?> {
    // A missing view gives null without throwing, and that null is kept, so it is not looked up
    // again unless a Fragment's view changes.
    return LazyProperty(initializer = { thisRef, _ -> finder(thisRef, id) as V? }, root = root)
}

private fun <T: Any, V: View> lazyBindViews(@IdRes ids: IntArray, finder: (T, Int) -> View?, root: (T) -> Any? = { null }): LazyProperty<T, List<V>> {
    // Ids are looked up in order; the first missing one throws naming its own id, and nothing is
    // stored.
    return LazyProperty(initializer = { thisRef, desc -> ids.map { (finder(thisRef, it) ?: throwViewNotFound(it, desc)) as V } }, root = root)
}

/**
 * 初回アクセス時にinitializerで値を生成し、以降は保持した値を返す
 */
private class LazyProperty<T: Any, V>(private val initializer: (T, KProperty<*>) -> V, private val root: (T) -> Any?) : ReadOnlyProperty<T, V> {
    /**
     * A private sentinel, not null, marks the unread state, so a kept null from bindOptionalView
     * counts as already looked up.
     */
    private var value: Any? = UninitializedValue
    private var boundRoot: Any? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val currentRoot = root(thisRef)
        // Roots are compared by identity: if view A was bound and the fragment now has a new view
        // B, then B !== A and the lookup reruns against B.
        if (value == UninitializedValue || (currentRoot != null && currentRoot !== boundRoot)) {
            // The lookup runs once per view that holds it; with no view (a Fragment's, destroyed)
            // the last one found is kept.
            value = initializer(thisRef, property)
            // If the initializer throws, neither field changes, so the next read tries again.
            boundRoot = currentRoot
        }
        return value as V
    }

    private object UninitializedValue
}
