/*
 * Forwards each PagerAdapter call to the delegate unchanged, so subclasses only override the calls
 * whose arguments they reshape. To follow the delegate's data changes, it registers a
 * DelegateObserver on the delegate when built. That observer calls notifyDataSetChangedSuper,
 * which runs PagerAdapter's own notifyDataSetChanged on this wrapper. Calling notifyDataSetChanged
 * on the wrapper therefore goes to the delegate first and comes back through that observer.
 */
package com.lorrenia.common.view.rtlviewpager

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import java.lang.ref.WeakReference

open class RtlPagerAdapter(val delegate: PagerAdapter): PagerAdapter() {

    init {
        // Each wrapper built over the same delegate registers one more observer on it.
        delegate.registerDataSetObserver(DelegateObserver(this))
    }

    override fun getCount(): Int {
        return delegate.count
    }

    override fun startUpdate(container: ViewGroup) {
        delegate.startUpdate(container)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return delegate.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        try {
            // Positions outside 0 until count are dropped without calling the delegate; only this
            // ViewGroup variant checks the bounds, while the View variant forwards as is.
            if(position < count && position >= 0) {
                delegate.destroyItem(container, position, obj)
            }
        }catch (e: Exception) {} // ignore
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        delegate.setPrimaryItem(container, position, obj)
    }

    override fun finishUpdate(container: ViewGroup) {
        delegate.finishUpdate(container)
    }

    override fun startUpdate(container: View) {
        delegate.startUpdate(container)
    }

    override fun instantiateItem(container: View, position: Int): Any {
        return delegate.instantiateItem(container, position)
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        delegate.destroyItem(container, position, obj)
    }

    override fun setPrimaryItem(container: View, position: Int, obj: Any) {
        delegate.setPrimaryItem(container, position, obj)
    }

    override fun finishUpdate(container: View) {
        delegate.finishUpdate(container)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return delegate.isViewFromObject(view, obj)
    }

    override fun saveState(): Parcelable? {
        return delegate.saveState()
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        delegate.restoreState(state, loader)
    }

    override fun getItemPosition(obj: Any): Int {
        return delegate.getItemPosition(obj)
    }

    override fun notifyDataSetChanged() {
        // Handled by the delegate, so this wrapper hears of the change only through
        // DelegateObserver.
        delegate.notifyDataSetChanged()
    }

    fun notifyDataSetChangedSuper() {
        super.notifyDataSetChanged()
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        // Observers given to this wrapper are registered on the delegate, not on the wrapper.
        delegate.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        delegate.unregisterDataSetObserver(observer)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return delegate.getPageTitle(position)
    }

    override fun getPageWidth(position: Int): Float {
        return delegate.getPageWidth(position)
    }

    private class DelegateObserver(owner: RtlPagerAdapter?): DataSetObserver() {
        /**
         * Held weakly so the delegate's observer list does not keep the wrapper alive; once the
         * wrapper is collected, changes are ignored.
         */
        private val owner = WeakReference(owner)

        override fun onChanged() {
            owner.get()?.notifyDataSetChangedSuper()
        }

        override fun onInvalidated() {
            // Invalidation is handled the same way as a change.
            onChanged()
        }
    }

}
