/*
 * Shows a room list screen: a collapsing header with banners and a ranking entrance sits above a
 * tab strip bound to a pager of room-label pages. onViewCreated builds the adapter and views, asks
 * the presenter for the feed, applies any tab choice from the activity intent, then subscribes to
 * RxBus events. The presenter answers through onAllRoomLoaded, which fills the tabs, banners and
 * ranking. Pull-to-refresh works only while the app bar is fully expanded and refreshes the
 * current page's cached child fragment, with tab switching locked until the loading state is
 * cleared.
 */
package com.lorrenia.voicex.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isSameContent
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.event.IntentRequest
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.general.view.NoScrollViewPager
import com.lorrenia.quasato.general.view.banner.BannerView
import com.lorrenia.quasato.online.smgateway.GlobalGatewayManager
import com.lorrenia.voicex.bean.AllRoomResponse
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.callback.RoomFeedContract.RoomFeedPresenter
import com.lorrenia.voicex.callback.RoomFeedContract.RoomFeedView
import com.lorrenia.voicex.event.BannerEvent
import com.lorrenia.voicex.event.RoomLabelEvent
import com.lorrenia.voicex.presenter.RoomListPresenter
import com.lorrenia.voicex.tab.RoomLabelPagerAdapter
import com.lorrenia.voicex.view.RankEntranceView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Implements RoomFeedView so the presenter's results land here, and listens to app bar offsets and
 * banner clicks.
 */
class AllRoomFragment : MvpPageFragment<RoomFeedPresenter, RoomFeedView>(), AppBarLayout.OnOffsetChangedListener, BannerView.BannerListener, RoomFeedView {

    private val coordinatorLayout: CoordinatorLayout by bindView(R.id.lyt_coordinatorLayout)
    private val appBarLayout: AppBarLayout by bindView(R.id.lyt_header)
    private val collapsingToolbarLayout: CollapsingToolbarLayout by bindView(R.id.lyt_topbar)
    private val ivMyRoom: ImageView by bindView(R.id.iv_myroom)
    private val ivSearch: ImageView by bindView(R.id.iv_search)
    private val tabLayout: SlidingTabLayout by bindView(R.id.tab_layout)
    private val viewPager: NoScrollViewPager by bindView(R.id.view_pager)
    private val bannerView: BannerView by bindView(R.id.banner_view)
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    private val bannerContainer: View by bindView(R.id.banner_container)
    /**
     * Shown together with disabling pager scroll while a refresh runs, and hidden again when
     * loading ends.
     */
    private val tabInterceptor: View by bindView(R.id.tab_interceptor)
    private val rankEntranceView: RankEntranceView by bindView(R.id.rank_entrance_view)

    private var pagerAdapter: RoomLabelPagerAdapter? = null
    /**
     * Label whose page is refreshing; set in selectTab and cleared when a RoomLabelEvent with the
     * same id arrives.
     */
    private var currentRoomLabel: RoomLabelBean? = null
    /**
     * Set to true only when onAllRoomLoaded gets isFirstLoad false.
     */
    private var initialLoadDone = false
    private var currentTabIndex = 0

    override fun createPresenter(): RoomFeedPresenter {
        return RoomListPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_all_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadData()
        // Must run after setupViews, because handleIntent returns early while pagerAdapter is
        // null.
        handleIntent(activity?.intent)
        subscribeEvents()
    }

    /**
     * Picks a tab from the "childTabId" extra, or falls back to id 2 when the extra is missing or
     * empty. For example, an intent with no extra selects findPositionById(2).
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val adapter = pagerAdapter ?: return
        val childTabId = intent.getStringExtra("childTabId")
        if (!TextUtils.isEmpty(childTabId)) {
            // 用intent里指定的tab
            currentTabIndex = adapter.findPositionById(childTabId?.toInt() ?: 2)
        } else {
            // 用默认的选中tab
            currentTabIndex = adapter.findPositionById(2)
        }
        viewPager.currentItem = currentTabIndex
    }

    /**
     * Each subscription is kept through addDisposable, and each one observes on the main thread
     * because every handler touches views.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(RoomLabelEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRoomRemoved(it) })
        addDisposable(RxBus.getInstance().toObservable(UserModelHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRefreshEvent(it) })
        addDisposable(RxBus.getInstance().toObservable(BannerEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateBanners(it.banners) })
        addDisposable(RxBus.getInstance().toObservable(IntentRequest::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    handleIntent(event.intent)
                })
    }

    /**
     * Banners are reset only when their content changed, so auto-scroll is not restarted for an
     * identical list. Visibility is always recomputed, so a null or empty list hides the container
     * but leaves the old banners set.
     */
    private fun updateBanners(banners: List<BannerBean>?) {
        if (isBannerChanged(banners)) {
            bannerView.stopAutoScroll()
            bannerView.setBanner(banners)
            bannerView.startAutoScroll()
        }
        bannerContainer.visibility = if (banners == null || banners.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Null or empty gives false, a different size gives true, and otherwise content is compared.
     * For example, 3 current banners and 3 identical new ones give false.
     */
    private fun isBannerChanged(banners: List<BannerBean>?): Boolean {
        if (banners == null || banners.isEmpty()) return false
        val currentBanners = bannerView.getBanner()
        return if (banners.size != currentBanners.size) {
            true
        } else !currentBanners.isSameContent(banners)
    }

    private fun setupViews() {
        pagerAdapter = RoomLabelPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // Temporary limit until labels arrive; onAllRoomLoaded replaces it with the label count.
        viewPager.offscreenPageLimit = 3
        tabLayout.setViewPager(viewPager)
        swipeRefreshLayout.setColorSchemeResources(R.color.common_voicex_base_color)
        appBarLayout.addOnOffsetChangedListener(this)
        // Starts disabled; onOffsetChanged enables it once the app bar reports an offset of 0.
        swipeRefreshLayout.isEnabled = false
        // Refreshes whichever page is showing when the gesture fires.
        swipeRefreshLayout.setOnRefreshListener { selectTab(viewPager.currentItem) }
        ivMyRoom.setChangeAlphaWhenPressed()
        ivMyRoom.setOnClickListener {
            ActivityJumpUtil.startRoomsAll(context)
            EventLogger.getInstance().logClick("main_room", "myroom", source, null)
        }
        EventLogger.getInstance().logShow("main_room", "myroom", source, null)
        ivSearch.setChangeAlphaWhenPressed()
        ivSearch.setOnClickListener {
            ActivityJumpUtil.startSearchRoom(context)
            EventLogger.getInstance().logClick("main_room", "search_enter", source, null)
        }
    }

    private fun loadData() {
        presenter.loadRoomFeed(true)
    }

    /**
     * Example: with 4 labels on a first load, the offscreen limit becomes 4 and page 1 is selected
     * without animation. With a single label the pager stays on page 0, and a null label list
     * keeps the limit at 3. If this reply arrives after handleIntent, a first load replaces the
     * tab chosen there.
     */
    override fun onAllRoomLoaded(models: AllRoomResponse, isFirstLoad: Boolean) {
        pagerAdapter?.setLabels(models.roomLabelList)
        tabLayout.notifyDataSetChanged()
        bannerView.setBanner(models.bannerList)
        // The listener is attached after setBanner, so clicks reach onBannerClick.
        bannerView.listener = this
        bannerView.startAutoScroll()
        viewPager.offscreenPageLimit = models.roomLabelList?.size ?: 3
        if ((models.roomLabelList?.size ?: 0) > 1 && isFirstLoad) {
            viewPager.setCurrentItem(1, false)
        }
        bannerContainer.visibility = if (models.bannerList.isNullOrEmpty()) View.GONE else View.VISIBLE
        rankEntranceView.setData(models.rankingList)
        if (!isFirstLoad) {
            initialLoadDone = true
        }
    }

    override fun onStart() {
        super.onStart()
        bannerView.startAutoScroll()
        rankEntranceView.startAutoSwitch()
    }

    override fun onStop() {
        super.onStop()
        bannerView.stopAutoScroll()
        rankEntranceView.stopAutoSwitch()
    }

    /**
     * Auto-scroll is stopped here as well as in onStop when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bannerView.stopAutoScroll()
    }

    /**
     * Refresh is turned off on collapse only when no refresh is running. For example, an offset of
     * -50 during a refresh leaves refresh enabled, while an offset of 0 always enables it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // AppBar完全展开时才允许下拉刷新
        val enable = verticalOffset == 0
        if (enable || !swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = enable
        }
    }

    /**
     * A refresh needs both a cached page that is a BaseRoomFeedFragment and a label at that
     * position. An empty list only clears the loading state. A non-empty one locks tabs, remembers
     * the label and asks the page to refresh. Otherwise the spinner stops and scrolling is
     * re-enabled.
     */
    private fun selectTab(position: Int) {
        val fragment = pagerAdapter?.getCachedFragment(position)
        val cacheFragment = if (fragment is BaseRoomFeedFragment<*, *, *>) fragment else null
        val label = pagerAdapter?.getLabel(position)
        if (cacheFragment != null && label != null) {
            if (cacheFragment.isListEmpty()) {
                updateLoadingState(false, false)
                return
            }
            updateLoadingState(true, true)
            currentRoomLabel = label
            cacheFragment.refreshFeed()
        } else {
            updateLoadingState(false, true)
        }
    }

    /**
     * Only an event for the label being refreshed unlocks the tabs and ends the spinner.
     */
    private fun onRoomRemoved(event: RoomLabelEvent) {
        val id = event.label.id
        if (currentRoomLabel != null && id == currentRoomLabel!!.id) {
            updateLoadingState(false, true)
            currentRoomLabel = null
        }
    }

    /**
     * (true, true) locks pager scroll and shows the interceptor, leaving the spinner running.
     * (true, false) does nothing. (false, true) unlocks, hides the interceptor and stops the
     * spinner. (false, false) does the same but leaves pager scroll unchanged.
     */
    private fun updateLoadingState(loading: Boolean, isFinished: Boolean) {
        if (loading) {
            if (isFinished) {
                viewPager.setScroll(false)
                tabInterceptor.visibility = View.VISIBLE
            }
            return
        }
        if (isFinished) {
            viewPager.setScroll(true)
        }
        tabInterceptor.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onBannerClick(bannerBean: BannerBean) {
        // Banners without a url are ignored on click.
        if (!TextUtils.isEmpty(bannerBean.url)) {
            UrlRouter.openUrl(context, bannerBean.url)
        }
    }

    override fun onBannerSelected(bannerBean: BannerBean) {}

    private fun onRefreshEvent(refreshEvent: UserModelHolder) {}

    /**
     * Gateway info is requested on every visibility change, whether the page is being shown or
     * hidden.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        GlobalGatewayManager.loadGatewayInfo()
    }

    companion object {
    }
}
