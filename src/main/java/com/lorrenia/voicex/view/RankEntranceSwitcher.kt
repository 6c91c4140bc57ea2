/*
 * Rotates a list of models through a ViewSwitcher that owns two reusable item views, flipping to
 * the other view every four seconds and binding the next model into it. A SwitcherAdapter holds
 * the models and creates the holders, animations and bindings, while the switcher tracks only the
 * current index and which child is displayed. setAdapter must come before the first non-empty
 * setItems, because holders and animations are built from the adapter just once. Rotation runs
 * only while the adapter holds two or more models, and the timer keeps running until
 * stopAutoSwitch or clearItems is called.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ViewSwitcher
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.ktvlib.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 榜单入口的滚动切换
 *
 */
class RankEntranceSwitcher<M, H : RankEntranceSwitcher.SwitcherItemHolder> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewSwitcher(context, attrs) {

    open class SwitcherItemHolder(val itemView: View)

    abstract class SwitcherAdapter<M, H : SwitcherItemHolder> {

        /**
         * Backing list for the models; showItems clears it before adding, so each setItems
         * replaces the list rather than appending to it.
         */
        private val mSwitcherModels: MutableList<M> by lazy { mutableListOf<M>() }

        open fun createInAnimation(ctx: Context): Animation {
            return AnimationUtils.loadAnimation(ctx, R.anim.up_in)
        }

        open fun createOutAnimation(ctx: Context): Animation {
            return AnimationUtils.loadAnimation(ctx, R.anim.up_out)
        }

        /**
         * Two is the threshold for rotating, so a single model is shown without switching.
         */
        fun hasMultipleModels(): Boolean {
            return mSwitcherModels.size >= 2
        }

        fun getModelCount(): Int {
            return mSwitcherModels.size
        }

        fun clearModels() {
            mSwitcherModels.clear()
        }

        /**
         * Returns null for an out-of-range index instead of throwing, and refreshCurrentItem then
         * skips binding.
         */
        fun getModel(index: Int): M? {
            return mSwitcherModels.getOrNull(index)
        }

        fun addModels(modelList: List<M>) {
            mSwitcherModels.addAll(modelList)
        }

        /**
         * Called twice on first display, once for each of the two children the switcher alternates
         * between.
         */
        abstract fun createHolder(context: Context): H?

        abstract fun bindItem(item: M, holder: H)
    }

    /**
     * Guards against starting a second timer; stopAutoSwitch clears it.
     */
    private var autoSwitching = false

    private var firstHolder: H? = null
    private var secondHolder: H? = null

    private var adapter: SwitcherAdapter<M, H>? = null

    fun setAdapter(adapter: SwitcherAdapter<M, H>?) {
        this.adapter = adapter
    }

    fun setItems(list: List<M>?) {
        if (list.isNullOrEmpty()) {
            clearItems()
        } else {
            showItems(list!!)
        }
    }

    /**
     * Index into the adapter's models of the item bound to the displayed child.
     */
    private var currentIndex = 0

    /**
     * reset() hides both children, which is why showItems sets the current view visible again
     * after binding.
     */
    fun clearItems() {
        visibility = View.GONE
        currentIndex = 0
        adapter?.clearModels()
        reset()
        stopAutoSwitch()
    }

    private fun showItems(list: List<M>) {
        visibility = View.VISIBLE
        if (!initialized) {
            initViews()
            initialized = true
        }

        // Stopping first makes the timer start again from index 0 for the new list instead of
        // keeping the old timing.
        if (autoSwitching) {
            stopAutoSwitch()
        }
        currentIndex = 0
        adapter?.clearModels()
        adapter?.addModels(list)
        refreshCurrentItem()
        currentView?.visibility = View.VISIBLE
        if (canAutoSwitch()) {
            startAutoSwitch()
        }
    }

    private var initialized = false
    private fun initViews() {
        adapter?.createInAnimation(context)?.let {
            inAnimation = it
        }
        adapter?.createOutAnimation(context)?.let {
            outAnimation = it
        }
        firstHolder = adapter?.createHolder(context)
        secondHolder = adapter?.createHolder(context)
        addView(firstHolder?.itemView)
        addView(secondHolder?.itemView)
    }

    private var timerDisposable: Disposable? = null

    fun startAutoSwitch() {
        // Returning early keeps repeated calls from stacking timers, and a list with fewer than
        // two items never rotates.
        if (!canAutoSwitch() || autoSwitching) return
        autoSwitching = true
        // Moves to the next item every 4 seconds.
        timerDisposable = Observable.interval(4, TimeUnit.SECONDS)
                .compose(RxUtils.passThroughProgress())
                .subscribe {
                    // Wraps around: with 3 models, index 2 becomes 3, which is not below 3, so it
                    // resets to 0; with no adapter the count reads as 0 and the index also resets.
                    currentIndex = currentIndex.plus(1)
                    if (currentIndex >= adapter?.getModelCount() ?: 0) {
                        currentIndex = 0
                    }
                    // showNext flips displayedChild first, so refreshCurrentItem then binds the
                    // new model into the view that is animating in.
                    showNext()
                    refreshCurrentItem()
                }
    }

    fun stopAutoSwitch() {
        autoSwitching = false
        timerDisposable?.dispose()
    }

    private fun canAutoSwitch(): Boolean {
        return adapter?.hasMultipleModels() ?: false
    }

    /**
     * Chooses the holder by displayedChild: child 0 uses firstHolder and any other value uses
     * secondHolder, matching the order initViews adds the views.
     */
    private fun refreshCurrentItem() {
        val item = adapter?.getModel(currentIndex)
        if (item != null) {
            if (displayedChild == 0) {
                firstHolder?.let {
                    adapter?.bindItem(item, it)
                }
            } else {
                secondHolder?.let {
                    adapter?.bindItem(item, it)
                }
            }
        }
    }
}
