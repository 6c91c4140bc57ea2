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
fun <V: View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, V> = lazyBind(id, fragmentFinder(this))
fun <V: View> RecyclerView.ViewHolder.bindView(@IdRes id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = lazyBind(id, holderFinder(this))


/**
 * [View.findViewById]の遅延呼び出し.
 * 呼ばれるまでイニシャライズされないため、Viewが見つかる前に使う分には問題ない
 */
fun <V: View> View.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<View, V?> = lazyBindOptional(id, viewFinder(this))
fun <V: View> Fragment.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<Fragment, V?> = lazyBindOptional(id, fragmentFinder(this))
fun <V: View> RecyclerView.ViewHolder.bindOptionalView(@IdRes id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> = lazyBindOptional(id, holderFinder(this))

/**
 * [View.findViewById]の遅延呼び出し.　指定したViewIDすべてが見つからない場合はエラー
 * 呼ばれるまでイニシャライズされないため、Viewが見つかる前に使う分には問題ない
 */
fun <V: View> View.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<View, List<V>> = lazyBindViews(ids, viewFinder(this))
fun <V: View> Fragment.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<Fragment, List<V>> = lazyBindViews(ids, fragmentFinder(this))
fun <V: View> RecyclerView.ViewHolder.bindViews(@IdRes vararg ids: Int): ReadOnlyProperty<RecyclerView.ViewHolder, List<V>> = lazyBindViews(ids, holderFinder(this))

private fun viewFinder(view: View): (View, Int) -> View? = { root, id -> root.findViewById<View>(id) }
private fun activityFinder(activity: Activity): (Activity, Int) -> View? = { host, id -> host.findViewById<View>(id) }
private fun dialogFinder(dialog: Dialog): (Dialog, Int) -> View? = { host, id -> host.findViewById<View>(id) }
/**
 * The Fragment's view is null before it is created and after it is destroyed, so a lookup then
 * finds nothing: bindView throws and bindOptionalView keeps null for good.
 */
private fun fragmentFinder(fragment: Fragment): (Fragment, Int) -> View? = { host, id -> host.view?.findViewById<View>(id) }
private fun holderFinder(holder: RecyclerView.ViewHolder): (RecyclerView.ViewHolder, Int) -> View? = { host, id -> host.itemView.findViewById<View>(id) }

/**
 * The property name is in the message, to tell which binding failed.
 */
private fun throwViewNotFound(id: Int, desc: KProperty<*>): Nothing {
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")
}

private fun <T: Any, V: View> lazyBind(@IdRes id: Int, finder: (T, Int) -> View?): LazyProperty<T, V> {
    // The cast to V is unchecked, so a wrong view type fails where the value is used, not here.
    return LazyProperty(initializer = { thisRef, desc -> (finder(thisRef, id) ?: throwViewNotFound(id, desc)) as V })
}

private fun <T: Any, V: View> lazyBindOptional(id: Int, finder: (T, Int) -> View?): LazyProperty<T, V?> {
    return LazyProperty(initializer = { thisRef, _ -> finder(thisRef, id) as V? })
}

private fun <T: Any, V: View> lazyBindViews(@IdRes ids: IntArray, finder: (T, Int) -> View?): LazyProperty<T, List<V>> {
    // Any single missing ID throws; the list follows the order of the IDs given.
    return LazyProperty(initializer = { thisRef, desc -> ids.map { (finder(thisRef, it) ?: throwViewNotFound(it, desc)) as V } })
}

/**
 * 初回アクセス時にinitializerで値を生成し、以降は保持した値を返す
 */
private class LazyProperty<T: Any, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    /**
     * A private sentinel marks "not yet loaded", so a null found by an optional binding is cached
     * too and the lookup is not repeated.
     */
    private var value: Any? = UninitializedValue

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == UninitializedValue) {
            // The lookup runs once per delegate, so a view rebuilt later keeps pointing at the
            // first one found.
            value = initializer(thisRef, property)
        }
        return value as V
    }

    private object UninitializedValue
}
