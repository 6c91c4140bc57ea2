/*
 * Hosts a looping DittoFragment in a fixed-height container and, while it is not yet attached,
 * shows a non-paging placeholder pager. setupPager runs from onViewCreated and picks a path from
 * the items list: with no items the placeholder holds three empty beans and the play button is
 * dimmed; with more than two items it previews real data and attaches the child after a 250 ms
 * timer; with one or two items it attaches the child at once. refreshData with init true later
 * enables play, hides the placeholder and attaches the child. The play button and hide/show
 * changes are forwarded to the child only once it is added.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.view.loopviewpager.LoopViewPager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Shows a static three-page preview in a ViewStub until the looping DittoFragment is attached
 * into frLoopContent.
 */
class DittoEntryFragment : BaseFragment2() {

    /**
     * Set only through newInstance and read when the lazy child fragment is first built.
     */
    private var params: DittoActions? = null
    /**
     * Set once the ViewStub has been inflated, so refreshData only touches the stub's visibility
     * when the placeholder exists.
     */
    private var emptyPagerShown = false
    /**
     * Filled only by refreshData and handed to DittoFragment.newInstance on first access of
     * dittoFragment.
     */
    private val items: ArrayList<DittoBean> = ArrayList()

    private val btnPlay: TextView by bindView(R.id.tv_ditto_play)

    private val vpEmpty: ViewStub by bindView(R.id.vs_empty_view_pager)

    private val dittoContent: FrameLayout by bindView(R.id.frLoopContent)


    companion object FACTORY {
        fun newInstance(params: DittoActions?): DittoEntryFragment {
            val fragment = DittoEntryFragment()
            fragment.params = params
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_style_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
    }

    /**
     * Lazy, so params and items are read at first access: from addDittoFragment, the play click or
     * onHiddenChanged.
     */
    private val dittoFragment: DittoFragment by lazy {
        DittoFragment.newInstance(params, items)
    }

    private fun setupPager() {
        // Sizes the container before any child fragment is added into it.
        dittoContent.layoutParams.height = getDittoHeight()

        // Play stays dimmed and unclickable while there is nothing to play.
        updatePlayButton(items.isEmpty())

        // Three zero-count beans give the placeholder a left, centre and right page with no data.
        if (items.isEmpty()) {
            val itemsTemp = ArrayList<DittoBean>()
            itemsTemp.add(DittoBean(count = 0))
            itemsTemp.add(DittoBean(count = 0))
            itemsTemp.add(DittoBean(count = 0))
            setupEmptyPager(itemsTemp)
        } else if (items.size > 2) {
            // Show a static preview (last, first, second item) until the looping fragment takes over
            val itemsTemp = ArrayList<DittoBean>()
            // Example: items A, B, C, D give the pages D, A, B; with currentItem 1 the centre
            // shows A and its neighbours match a looping pager.
            itemsTemp.add(items[items.size - 1])
            itemsTemp.add(items[0])
            itemsTemp.add(items[1])
            setupEmptyPager(itemsTemp)
            // The placeholder stays visible until the delayed add; the activity check skips the
            // add once the fragment has been detached.
            addDisposable(Observable.timer(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (activity != null) {
                            addDittoFragment()
                            vpEmpty.visibility = View.GONE
                        }
                    })
        } else {
            // One or two items: the child is added straight away and the ViewStub is never
            // inflated.
            addDittoFragment()
        }

        // Clicks before the child is added do nothing.
        btnPlay.setOnClickListener {
            if (dittoFragment.isAdded)
                dittoFragment.playCurrentItem()
        }
    }

    private fun updatePlayButton(disable: Boolean) {
        if (disable) {
            btnPlay.alpha = 0.5f
            btnPlay.isClickable = false
        } else {
            btnPlay.alpha = 1f
            btnPlay.isClickable = true
        }
    }

    private fun setupEmptyPager(items: ArrayList<DittoBean>) {
        // A ViewStub can be inflated only once, so this must run at most once per view.
        val emptyPager = vpEmpty.inflate().findViewById<LoopViewPager>(R.id.vp_empty)
        emptyPager.setPagingEnabled(false)

        emptyPager.dittoViewpagerInit()
        val adapter = DittoPagerAdapter(context, items)
        adapter.isLooping = false
        emptyPager.adapter = adapter
        // Index 1 is the middle of the three pages, matching the order built in setupPager.
        emptyPager.currentItem = 1
        emptyPagerShown = true
    }

    /**
     * Null or empty input is ignored; otherwise items are appended, and with init true the child
     * is attached and play enabled.
     */
    fun refreshData(items: List<DittoBean>?, init: Boolean) {
        Logger2.log("majia", "refreshDataOrRefreshView----------")
        if (items == null || items.isEmpty()) {
            return
        }

        this.items.addAll(items)

        if (init) {
            updatePlayButton(false)
            if (emptyPagerShown) {
                vpEmpty.visibility = View.GONE
            }
            addDittoFragment()
        }
    }

    private fun addDittoFragment() {
        childFragmentManager.beginTransaction().add(R.id.frLoopContent, dittoFragment).commit()
    }

    /**
     * The child gets its own hide or show transaction so it follows this fragment's visibility.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (dittoFragment.isAdded) {
            if (hidden) {
                childFragmentManager.beginTransaction().hide(dittoFragment).commit()
            } else {
                childFragmentManager.beginTransaction().show(dittoFragment).commit()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
