/*
 * Hosts a tabbed pager, with a sliding tab strip and a play status bar, whose tab set depends on
 * the stored tabStatus. onViewCreated wires the pager and its adapter, subscribes to bus events,
 * and then builds tabNames, which is used only to name tab clicks in the logs. Bus events select
 * tabs (PositionHolder, OnlineEvent), rebuild tabs (ItemWrapper) and update the status bar
 * (PlayerStatusEvent). LaunchEvent and FeedLoadedEvent share pendingRoomCard, so the room card tip
 * is shown once, whenever its view exists. Every adapter use is null-checked, so a handler that
 * runs before setupViewPager does nothing.
 */
package com.lorrenia.quasato.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lorrenia.common.event.FeedLoadedEvent
import com.lorrenia.common.view.explore.ExploreHelper
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.fragment.BaseRxFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.live.LiveGiftHelper
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.TabPagerAdapter
import com.lorrenia.quasato.event.CommentEvent
import com.lorrenia.quasato.event.ItemWrapper
import com.lorrenia.quasato.event.LaunchEvent
import com.lorrenia.quasato.event.PositionHolder
import com.lorrenia.quasato.growth.purse.guide.PartyRewardGuide
import com.lorrenia.quasato.live.data.LiveFragmentProviderImpl
import com.lorrenia.quasato.live.domain.repository.FragmentLiveRepository
import com.lorrenia.quasato.online.event.OnlineEvent
import com.lorrenia.quasato.online.party.PartyFeedManager
import com.lorrenia.quasato.online.party.PartyFeedPlaceholder
import com.lorrenia.quasato.online.smgateway.GlobalGatewayManager
import com.lorrenia.quasato.player.event.PlayerStatusEvent
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.playmanager.PlayerFloatManager
import com.lorrenia.quasato.view.ExplorePlayStatusBar
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

/**
 * 广场大厅界面
 */
class EntertainmentFragment : BaseRxFragment(), View.OnClickListener {

    private var adapter: TabPagerAdapter? = null
    /**
     * Loaded from isNeedShowPartyHistoryGuide; it is used up by the first selection of tab 0,
     * which posts PartyFeedPlaceholder once.
     */
    private var needRefresh: Boolean = false
    /**
     * Set by LaunchEvent and cleared only after the tip is actually shown, so a card view that
     * appears later can still get the tip.
     */
    private var pendingRoomCard = false
    /**
     * Holds the logical tab index, mirrored in right-to-left layouts; see onPageSelected.
     */
    private var currentTab = 1

    /**
     * Holds "solo", "live" and "multiguest", with "live" left out when tabStatus is 12; it is
     * indexed by tab position when logging.
     */
    private val tabNames: MutableList<String> = mutableListOf()

    private val mTabLayout: SlidingTabLayout by bindView(R.id.entertainment_tab_layout)
    private val mViewPager: ViewPager by bindView(R.id.entertainment_view_pager)
    private val mPlayStatusBar: ExplorePlayStatusBar by bindView(R.id.play_status_bar)
    private val mFragmentLiveRepository: FragmentLiveRepository by lazy { LiveFragmentProviderImpl() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_entertainment, container, false)
        return inflate
    }

    /**
     * setupViewPager must run before subscribeEvents so that the tab and selection handlers find
     * an adapter to act on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        setupViewPager()
        subscribeEvents()
        setupTabNames()
        LiveGiftHelper.init()
        needRefresh = AppPreferences.instance.isNeedShowPartyHistoryGuide
    }

    private fun setupTabNames() {
        // Clearing first keeps the repeated calls from refreshTabs from appending duplicate names.
        tabNames.clear()
        tabNames.add("solo")
        if (AppPreferences.instance.tabStatus != 12) {
            tabNames.add("live")
        }
        tabNames.add("multiguest")
    }

    /**
     * Gateway info is reloaded on every change in either direction, but tabs are rebuilt only when
     * the fragment stops being primary.
     */
    override fun onPrimaryChanged(isPrimary: Boolean) {
        Logger.d(logTag, "onPrimary:$isPrimary")
        GlobalGatewayManager.loadGatewayInfo()

        if (!isPrimary) {
            refreshTabs()
        }

        updatePlayStatusBar()
    }

    /**
     * Called on each primary change and on each PlayerStatusEvent, so the bar follows
     * ExploreHelper's current state.
     */
    private fun updatePlayStatusBar() {
        if (ExploreHelper.isPlayStatusHidden()) {
            mPlayStatusBar.visibility = View.GONE
        } else {
            mPlayStatusBar.visibility = View.VISIBLE
        }
    }

    /**
     * When the floating player is enabled, a click posts CommentEvent on the bus instead of
     * opening PlayManagerActivity.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.play_status_bar) {
            if (PlayerFloatManager.isFloatEnabled()) {
                RxBus.getInstance().post(CommentEvent())
            } else {
                PlayManagerActivity.launch(activity)
            }
        }
    }

    /**
     * The listeners are attached before the adapter is set, and the tab strip is bound only after
     * the adapter is in place, so the strip reads the adapter's pages.
     */
    private fun setupViewPager() {
        mPlayStatusBar.setOnClickListener(this)
        mPlayStatusBar.setShowExplore(PlayerFloatManager.isFloatEnabled())
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // In right-to-left layouts the index is mirrored; for example, with 3 pages, position
            // 0 gives currentTab 2. Without an adapter the count defaults to 4.
            override fun onPageSelected(position: Int) {
                currentTab = if (ResourceUtils.isRtl())
                    (adapter?.count ?: 4) - position - 1
                else
                    position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        adapter = TabPagerAdapter(childFragmentManager, 0)
        // Setting the limit to the page count keeps every page alive off screen instead of
        // recreating it on swipe.
        mViewPager.offscreenPageLimit = adapter?.count ?: 3
        mViewPager.adapter = adapter
        mTabLayout.setViewPager(mViewPager)
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // tabNames can be shorter than the tab count; it is empty until setupTabNames
                // runs, and "live" is dropped when tabStatus is 12. Out-of-range positions are
                // ignored rather than indexed.
                if (position >= tabNames.size) return
                logLiveEvent(tabNames[position])
                if (needRefresh && position == 0) {
                    needRefresh = false
                    RxBus.getInstance().post(PartyFeedPlaceholder())
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // The initial page comes from the adapter's mapping of partyDefaultTab and is set without
        // animation.
        adapter?.let {
            mViewPager.setCurrentItem(it.getTabPosition(AppPreferences.instance.partyDefaultTab), false)
        }
    }

    /**
     * Delegates to the fragment of the current page; the result is null when this fragment is not
     * added, when there is no adapter, or when that page is not a BaseFragment.
     */
    override fun getPageName(): String? {
        return if (isAdded())
            (adapter?.let { it.getItem(mViewPager.currentItem) } as? BaseFragment)?.getPageName()
        else null
    }

    fun setPendingRoomCard(pending: Boolean) {
        pendingRoomCard = pending
    }

    /**
     * PositionHolder, LaunchEvent and PlayerStatusEvent are sticky, so the last value posted
     * before subscribing is delivered too. The others only deliver later posts. Every handler
     * touches views, so each one is moved to the main thread.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservableSticky(PositionHolder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            selectTab(it.position, false)
        })
        addDisposable(RxBus.getInstance().toObservableSticky(LaunchEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The sticky LaunchEvent is removed once it is handled, so a later subscription does
            // not replay it.
            RxBus.getInstance().removeStickyEvent(LaunchEvent::class.java)
            setPendingRoomCard(true)
            // If the card view is not there yet, pendingRoomCard stays true and a later
            // FeedLoadedEvent tries again.
            showRoomCard()
        })
        addDisposable(RxBus.getInstance().toObservable(FeedLoadedEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            showRoomCard()
        })
        addDisposable(RxBus.getInstance().toObservable(OnlineEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            selectTab(it.tabIndex, it.smoothScroll)
        })
        addDisposable(RxBus.getInstance().toObservable(ItemWrapper::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            Logger.d(logTag, "on ContentConfigChangeEvent")
            refreshTabs();
        })
        addDisposable(RxBus.getInstance().toObservableSticky(PlayerStatusEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            updatePlayStatusBar()
        })
    }

    /**
     * Searches the whole pager hierarchy for the view tagged "room_card". If the view is missing,
     * the flag stays set and the next FeedLoadedEvent tries again.
     */
    private fun showRoomCard() {
        if (!pendingRoomCard) return
        val view = mViewPager.findViewWithTag<View>("room_card")
        if (view != null) {
            PartyRewardGuide.showTip(view)
            pendingRoomCard = false
        }
    }

    /**
     * Rebuilds only when the adapter's variant no longer matches the stored tabStatus; the tab
     * names, the adapter pages and the strip binding are then refreshed together.
     */
    private fun refreshTabs() {
        adapter?.let {
            Logger.d(logTag, "adapter.tabStatus:${it.variant} -- CommonStore.tabStatus:${AppPreferences.instance.tabStatus}")
            if (it.variant != AppPreferences.instance.tabStatus) {
                setupTabNames()
                it.refresh()
                // 需要刷新一遍底部tab数据源
                mTabLayout.setViewPager(mViewPager)
            }
        }
    }

    /**
     * The position is in the full layout, where 1 is the "live" tab. When tabStatus is 12, a
     * request for 1 is dropped and higher positions shift down; for example, 2 becomes 1. The
     * result is applied only if it lies in 0 until count.
     */
    private fun selectTab(position: Int, smoothScroll: Boolean) {
        adapter?.let {
            val needForward = AppPreferences.instance.tabStatus == 12
            if (needForward && position == 1) return@let
            var currItem = position
            if (needForward && currItem > 1) --currItem // 如果屏蔽了看直播，则 +1 后的下标实际上是多嘉的下标
            if (currItem in 0 until it.count) {
                mViewPager.setCurrentItem(currItem, smoothScroll) // 1-> 看直播  2 -> 多嘉
            }
        }
    }

    /**
     * Child fragments are not told of this change automatically, so the hidden state is forwarded
     * to each cached child whose weak reference still holds a fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //这里手动给子Fragment分发回调
        adapter?.let {
            val adapterCache = it.fragmentCache
            for (i in 0..it.count) {
                val weakReference = adapterCache.get(i)
                weakReference?.let {
                    val fragment = (weakReference as WeakReference<*>).get()

                    if (fragment != null) {
                        (fragment as Fragment).onHiddenChanged(hidden)
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        // Resets the shared party feed state before the base class tears down this fragment.
        PartyFeedManager.reset()
        super.onDestroy()
    }

    private fun logLiveEvent(name: String) {
        // Logs the tab name under "live_module", using the page name of this fragment.
        EventLogger.getInstance().logEvent(name, "live_module", page, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
