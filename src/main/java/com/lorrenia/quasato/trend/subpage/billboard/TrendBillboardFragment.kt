/*
 * Hosts the billboard tabs: a ViewPager filled by BillboardPagerAdapter, with a SlidingTabLayout
 * bound to it. Child pages compare themselves with currentFragment before loading. The area tab is
 * the position that findAreaPosition returns. Reselecting a channel with categoryId 1 opens
 * SelectAreaActivity under request code 1230, and an OK result runs refresh. refresh renames the
 * area tab to the current province and reloads its page when the name has changed.
 * EmptyMarkerEvent and ItemWrapper events from RxBus reload the channels, redraw the tabs and run
 * refresh. The adapter and tab layout exist only once onViewCreated has run.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.EmptyMarkerEvent
import com.lorrenia.quasato.event.ItemWrapper
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.VisibilityAware
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import io.reactivex.android.schedulers.AndroidSchedulers

class TrendBillboardFragment : MvpPageFragment<BillboardPresenter2, BillboardView>(), VisibilityAware, BillboardView {

    private val billboardViewPager: ViewPager by bindView(R.id.billboard_view_pager)

    private var pagerAdapter: BillboardPagerAdapter? = null
    /**
     * Passed to the adapter when onViewCreated creates it. selectTab updates it and also moves the
     * pager.
     */
    private var selectedTabIndex = 0
    private var tabLayout: SlidingTabLayout? = null
    companion object {
        fun newInstance(tabCategory: TabCategory): TrendBillboardFragment = TrendBillboardFragment().apply {
            arguments = Bundle().apply {
                // The tab category is stored as a parcelable argument under "trend_tabs".
                putParcelable("trend_tabs", tabCategory)
            }
        }
    }

    override fun createPresenter() = BillboardPresenter2()

    private fun subscribeEvents() {
        addDisposable(RxBus.getDefault().toObservable(EmptyMarkerEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onStopCapture()
                })

        addDisposable(RxBus.getDefault().toObservable(ItemWrapper::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onStopCapture()
                })
    }

    /**
     * Both bus events end here. This does nothing until onViewCreated has set the adapter and tab
     * layout. Channels are reloaded before the tabs are redrawn, so the titles match the new list.
     */
    private fun onStopCapture() {
        if (pagerAdapter != null && tabLayout != null) {
            pagerAdapter!!.reloadChannels()
            tabLayout!!.notifyDataSetChanged()
            refresh()
        }
    }

    /**
     * Left empty, so loading calls from the presenter show nothing at this level.
     */
    override fun showLoading() {
    }

    override fun refreshCurrentPage(reload: Boolean) {
        // Acts only while resumed. It refreshes only the current page, and only if the adapter has
        // cached that page and it is a BaseListFragment.
        if (isResumed()) {
            (pagerAdapter?.getCachedFragment(billboardViewPager.currentItem) as? BaseListFragment<*, *, *>)?.refresh()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Becoming visible or hidden both run refresh, which keeps the area tab title in sync.
        refresh()
    }

    /**
     * Child pages compare this with themselves before loading. It is null before onViewCreated and
     * while the current page is not cached.
     */
    val currentFragment: Fragment?
        get() = pagerAdapter?.getCachedFragment(billboardViewPager.currentItem)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trend_billboard, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1230: area selection started from the area tab
        if (requestCode == 1230 && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pagerAdapter = BillboardPagerAdapter(childFragmentManager, selectedTabIndex)
        tabLayout = view.findViewById(R.id.stl_billboard)
        tabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
                val channelId = pagerAdapter?.channels?.get(position)?.categoryId
                // The area picker opens only when provinces exist; otherwise reselecting does
                // nothing, and onTabSelect is empty.
                if (channelId == 1 && !TrendTabChannel.loadProvinces().isEmpty()) {
                    val intent = Intent(context, SelectAreaActivity::class.java)
                    // Request code 1230 is matched in onActivityResult, which then runs refresh.
                    startActivityForResult(intent, 1230)
                }
            }

            override fun onTabSelect(position: Int) {}
        })
        billboardViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                (pagerAdapter?.getCachedFragment(position) as? BaseFragment2)?.also {
                    // Logs "visit" with the page's name. Pages whose fragment is not cached yet
                    // are not logged.
                    EventLogger.getInstance().log(it.pageName, "visit", null, null, null)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        billboardViewPager.adapter = pagerAdapter
        tabLayout?.setViewPager(billboardViewPager)
        // Subscribed last, once pagerAdapter and tabLayout are set, so onStopCapture can act.
        subscribeEvents()
    }

    private fun updateTabArrow() {
        // Acts only when an area tab exists. The title shows the arrow drawable when provinces
        // exist and no drawable otherwise; the current tab is set again to the pager's item.
        pagerAdapter?.also { adapter -> adapter.findAreaPosition()?.let {
                if (!TrendTabChannel.loadProvinces().isEmpty()) {
                    tabLayout?.setTitleDrawables(0, 0, 0, R.drawable.selector_billboard_arrow, 0)
                    tabLayout?.setCurrentTab(billboardViewPager.currentItem)
                } else {
                    tabLayout?.setTitleDrawables(0, 0, 0, 0, 0)
                }
            }
        }
    }

    override fun refresh() {
        // Before the adapter is attached, refresh does nothing.
        if (billboardViewPager.adapter != null) {
            val it = pagerAdapter?.findAreaPosition()
            if (it != null) {
                // Sync the area tab title with the selected area; reload the area page when it changed
                val defaultId = TrendTabChannel.getCurrentProvinceName()
                // Computed before the rename, so it records whether the title was stale. For
                // example, title "A" with province "B" renames the tab to "B" and refreshes the
                // region page; equal names only redraw the tabs.
                val needRefresh: Boolean = (pagerAdapter?.channels?.get(it)?.name) != defaultId
                if (pagerAdapter?.channels?.get(it)?.name != defaultId) {
                    pagerAdapter?.channels?.get(it)?.name = defaultId
                }

                tabLayout?.notifyDataSetChanged()
                updateTabArrow()
                (pagerAdapter?.getCachedFragment(it) as? BillboardRegionFragment)?.let { fragment ->
                    if (needRefresh)
                        // Refreshed only if the area page is cached and is a
                        // BillboardRegionFragment.
                        fragment.refresh()
                }
            }
        }
    }

    fun selectTab(tabIndex: Int) {
        // Also stored, so an adapter created later starts on this tab.
        selectedTabIndex = tabIndex
        billboardViewPager.currentItem = selectedTabIndex
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
