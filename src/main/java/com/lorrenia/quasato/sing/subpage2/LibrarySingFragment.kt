/*
 * Drives the library sing page as the passive view of an MVP pair. It creates a LibraryPresenter
 * and asks it to load whenever the page becomes visible or is pulled to refresh. The presenter
 * then calls back into the LibraryView methods to fill the top labels, banner, song selection,
 * trend tabs and song count. Loading, error and no-network states swap the content container for
 * one shared EmptyView, whose button loads again. Event-bus subscriptions are made in onCreate,
 * before any view exists, so handlers that touch views first check for one. App bar offsets gate
 * pull-to-refresh and feed ToggleEvent and TabSwitchEvent posts to the tab pages.
 */
package com.lorrenia.quasato.sing.subpage2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.lorrenia.common.event.SingTabEvent
import com.lorrenia.common.view.EmptyView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SearchActivity
import com.lorrenia.quasato.helper.UrlHelper
import com.lorrenia.quasato.event.CountEvent
import com.lorrenia.quasato.event.ToggleEvent
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.general.contentlanguage.LanguagePlaceholder
import com.lorrenia.quasato.sing.SingTabAdapter
import com.lorrenia.quasato.sing.activity.LibraryRecommendSongAc
import com.lorrenia.quasato.sing.bean.LibrarySingRes
import com.lorrenia.quasato.sing.contract.LibraryPresenterContract
import com.lorrenia.quasato.sing.contract.LibraryView
import com.lorrenia.quasato.sing.discover.LibraryPresenter
import com.lorrenia.quasato.sing.labels.SingLabelAdapter
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem
import com.lorrenia.quasato.user.checkIn.CheckInNetwork
import com.lorrenia.quasato.user.model.LoginEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Besides being the presenter's view, the fragment is itself the listener for clicks, refresh,
 * pager changes and app bar offsets; onViewCreated and setupViews register it.
 */
class LibrarySingFragment : MvpPageFragment<LibraryPresenterContract, LibraryView>(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener,
    LogSource, LibraryView {

    private val mLytEmpty: EmptyView by bindView(R.id.lyt_empty)
    private val mLytContent: View by bindView(R.id.lyt_content)
    private val mLoadingView: STLoadingView by bindView(R.id.v_loading)
    private val mAppBarLayout: AppBarLayout by bindView(R.id.abl_fragment_sing_new)
    private val mLytRefresh: SwipeRefreshLayout by bindView(R.id.lyt_refresh)
    private val tvSearch: TextView by bindView(R.id.txt_search)
    private val ivTask: ImageView by bindView(R.id.iv_task)
    private val vTaskTip: View by bindView(R.id.v_task_tip_point)
    private val rccTopLabel: RecyclerView by bindView(R.id.rcc_label)
    private val skbTopLabelIndicator: SeekBar by bindView(R.id.skb_indicator)
    private val llCard: View by bindView(R.id.rv_card_label)
    private val flCategory: View by bindView(R.id.category)
    private val flArtist: View by bindView(R.id.artist)
    private val flMySongs: View by bindView(R.id.my_songs)
    private val tvMySongsCount: TextView by bindView(R.id.tv_tip_mess)
    private val erlBanner: View by bindView(R.id.erl_banner)
    private val ivBanner: ImageView by bindView(R.id.iv_banner)
    private val lytSongList: View by bindView(R.id.fl_song_container)
    private val songListTitle: TextView by bindView(R.id.tv_song_list_name)
    private val songListMore: TextView by bindView(R.id.tv_songs_more)
    private val mVpgPager: ViewPager by bindView(R.id.vpg_tweet)
    private val mVtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
    private val nsvScrollEmpty: View by bindView(R.id.nsv_scroll_empty)
    private val emptyView: View by bindView(R.id.empty_tip)
    /**
     * Created lazily on the first non-empty label list and reused for every later list.
     */
    private var labelAdapter: SingLabelAdapter? = null
    /**
     * Assigned once in setupViews and null before that, so the safe calls through it do nothing
     * until the view is set up.
     */
    private var pagerAdapter: SingTabAdapter? = null
    /**
     * True only while the app bar offset is exactly zero; the CountEvent handler reads it to
     * decide whether to post a tab switch.
     */
    private var isAppBarExpanded = false

    override fun createPresenter(): LibraryPresenterContract {
        return LibraryPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onViewCreated means events can arrive while no view
        // exists, which is why the handlers in subscribeEvents check view before touching widgets.
        subscribeEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_sing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        tvSearch.setOnClickListener(this)
        ivTask.setOnClickListener(this)
        vTaskTip.setOnClickListener(this)
        flCategory.setOnClickListener(this)
        flArtist.setOnClickListener(this)
        flMySongs.setOnClickListener(this)
        mAppBarLayout.addOnOffsetChangedListener(this)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Fires every time the page turns visible, not just the first time, so coming back to
            // this tab loads again.
            presenter.loadData()
        }
    }

    override fun onDestroy() {
        // Paired with createPresenter and released here rather than when the view is destroyed, so
        // the same presenter outlives view recreation.
        presenter.release()
        super.onDestroy()
    }

    override fun showLoadError(errorCode: Int, message: String) {
        // errorCode and message are ignored, so every load error shows the same generic panel.
        showError()
    }

    override fun showNetworkError() {
        showNoSignal()
    }

    override fun setLoadingVisible(visible: Boolean) {
        // Showing the spinner also hides the empty panel, so an earlier error panel does not stay
        // under it; hiding only changes a spinner that is currently visible.
        if (visible) {
            mLytEmpty.visibility = View.GONE
            mLoadingView.visibility = View.VISIBLE
        } else if (mLoadingView.visibility == View.VISIBLE) {
            mLoadingView.visibility = View.GONE
        }
    }

    override fun showTopLabels(labels: List<LabelBean>?) {
        if (labels.isNullOrEmpty()) {
            rccTopLabel.visibility = View.GONE
            skbTopLabelIndicator.visibility = View.GONE
        } else {
            rccTopLabel.visibility = View.VISIBLE
            // If context is null at this point, the adapter stays null and the list gets no items
            // until a later call succeeds.
            if (labelAdapter == null) {
                context?.let {
                    labelAdapter = SingLabelAdapter(it)
                }
            }
            rccTopLabel.adapter = labelAdapter
            labelAdapter?.items = labels
            // The scroll indicator shows only beyond four labels: 5 labels show it, and 4 hide it.
            skbTopLabelIndicator.visibility = if (labels.size > 4) View.VISIBLE else View.GONE
        }
    }

    override fun showBanner(banner: BannerBean?) {
        // The also block is attached to View.VISIBLE alone, so the banner show event is logged
        // only when bannerImage is non-empty; a null banner or empty image hides the strip without
        // logging.
        erlBanner.visibility = if (banner?.bannerImage.isNullOrEmpty()) View.GONE else View.VISIBLE.also {
            EventLogger.getInstance().show(getCurrentPageName(), "banner", null, mutableMapOf("banner_id" to banner?.id))
        }
        // The image load runs even when the strip is hidden, and then it gets a null source.
        context?.let {
            ImageLoader2.with(it)
                .load(banner?.bannerImage)
                .into(ivBanner)
        }
        // The listener is set again on every call and captures this banner; the url gets a
        // "sing_banner" source appended through UrlHelper, and a missing url is passed on as null.
        ivBanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UrlRouter.openUrlForResult(
                    context!!,
                    banner?.url?.let { UrlHelper.appendSource(it, "sing_banner") }
                )
                EventLogger.getInstance().click(getCurrentPageName(),
                    "banner", null, ArrayMap<String, Any?>(1).apply {
                        put("banner_id", banner?.id)
                    })
            }
        })
    }

    override fun showContent() {
        // Stops any spinner started by a pull-to-refresh. logExposure then logs the three entry
        // shows on every call, so each refresh logs them again.
        mLytRefresh.setRefreshing(false)
        mLytEmpty.visibility = View.GONE
        llCard.visibility = View.VISIBLE
        mLytContent.visibility = View.VISIBLE
        logExposure()
    }

    override fun showSongSelection(
        list: List<Any>?,
        singSelection: LibrarySingRes.LibrarySingSelection
    ) {
        // The section appears only when there are at least pageSize items: with pageSize 6, five
        // songs hide it, while six or more show it.
        if (!list.isNullOrEmpty() && list.size >= singSelection.pageSize) {
            songListMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventLogger.getInstance().click("library", "see_more", null, mutableMapOf("songlist_name" to singSelection.selectionName, "page_size" to singSelection.pageSize))
                    LibraryRecommendSongAc.launch(context, singSelection.url, singSelection.selectionName)
                }
            })
            lytSongList.visibility = View.VISIBLE
            songListTitle.text = singSelection.selectionName
            // Each call builds a fresh SongsPagerFragment and replaces whatever sits in fl_songs,
            // so repeated loads do not stack pages.
            val pagerFragment = SongsPagerFragment()
            pagerFragment.setSongs(list, singSelection.pageSize)
            childFragmentManager.beginTransaction().replace(R.id.fl_songs, pagerFragment).commit()
        } else {
            lytSongList.visibility = View.GONE
        }

    }

    override fun showTrendTabs(
        trendTabCategory: List<TabCategoryItem>,
        sortable: Boolean
    ) {
        // An empty tab list hides both the tab strip and the pager and shows the scrollable empty
        // placeholder in their place.
        if (trendTabCategory.isEmpty()) {
            mVtbPager.visibility = View.GONE
            mVpgPager.visibility = View.GONE
            nsvScrollEmpty.visibility = View.VISIBLE
            emptyView.visibility = View.VISIBLE
        } else {
            pagerAdapter?.sortable = sortable
            // The tabs are copied into a CopyOnWriteArrayList, so later changes to the caller's
            // list do not reach the adapter.
            pagerAdapter?.tabs = CopyOnWriteArrayList(trendTabCategory)
            // The tab strip rebuilds its titles from the adapter, so this must come after the tabs
            // are assigned.
            mVtbPager.notifyDataSetChanged()
            mVtbPager.visibility = View.VISIBLE
            mVpgPager.visibility = View.VISIBLE
            nsvScrollEmpty.visibility = View.GONE
            emptyView.visibility = View.GONE
            // Every new tab list jumps back to the first tab without animation.
            mVpgPager.setCurrentItem(0, false)
            if (sortable) {
                // For sortable lists, the key of the first tab is posted with false; the
                // CountEvent handler posts the same event with true.
                RxBus.getInstance().post(TabSwitchEvent(pagerAdapter?.getTabKey(mVpgPager.currentItem), false))
            }
        }
    }

    override fun showMySongCount(count: Int) {
        if (count>0) {
            // For example, 42 shows "42" and 999 shows "999", while 1000 shows the
            // my_song_count_999 string; zero or negative counts hide the badge.
            tvMySongsCount.text = if (count <= 999) {
                count.toString()
            } else {
                ResourceUtils.getString(R.string.my_song_count_999)
            }
            tvMySongsCount.visibility = View.VISIBLE
        } else {
            tvMySongsCount.visibility = View.GONE
        }
    }

    override fun onLoadComplete() {

    }

    override fun onClick(v: View?) {
        // Each branch logs a click under the page name before routing; the task icon and its tip
        // point share one branch.
        when (v?.id) {
            R.id.txt_search -> {
                EventLogger.getInstance().click(getCurrentPageName(), "search", null, null)
                SearchActivity.launch(context, 2, "sing_search")
            }
            R.id.iv_task,
            R.id.v_task_tip_point -> {
                EventLogger.getInstance().click(getCurrentPageName(), "daily_task", null, null)
                context?.let {
                    UrlRouter.openUrlForResult(
                        it,
                        DeepLinks.BUILDER.platformTasksUrl
                    )
                }
            }
            R.id.category -> {
                EventLogger.getInstance().click(getCurrentPageName(), "selection", null, null)
                // This branch uses context!!, while the task branch above skips routing when
                // context is null.
                UrlRouter.openUrlForResult(context!!, DeepLinks.BUILDER.singCategoriesUrl)
            }
            R.id.artist -> {
                EventLogger.getInstance().click(getCurrentPageName(), "artists", null, null)
                UrlRouter.openUrl(context, DeepLinks.BUILDER.artistsUrl)
            }
            R.id.my_songs -> {
                EventLogger.getInstance().click(getCurrentPageName(), "my_songs", null, null)
                UrlRouter.openUrl(context, DeepLinks.BUILDER.singMySongUrl)
            }
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh passes true, unlike the load on becoming visible.
        presenter.loadData(true)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Worked example: if the app bar height minus dp2px(73) is 400 px and verticalOffset is
        // -200, alpha is 0.5.
        val alpha = Math.abs(verticalOffset * 1.0f / (mAppBarLayout.height - ResourceUtils.dp2px(73)))
        // Pull-to-refresh can start only when the app bar is fully expanded at offset zero.
        mLytRefresh.isEnabled = verticalOffset == 0
        isAppBarExpanded = verticalOffset == 0
        // ToggleEvent(false) is posted at offset zero or when alpha is below 0.7, so 0.5 posts and
        // 0.8 does not. It is posted on every offset callback that meets the test, so it repeats
        // while the bar moves.
        if (verticalOffset == 0 || alpha < 0.7f)
            RxBus.getInstance().post(ToggleEvent(false))
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun getCurrentPageName(): String =
        "library"

    fun getTrackPageName(): String? =
        if (isAdded && (pagerAdapter?.tabs?.size ?: 0) > mVpgPager.currentItem)
            "library:${pagerAdapter?.tabs?.get(mVpgPager.currentItem)?.name}" else "library"

    override fun getSourceName(): String =
        "library"

    private fun subscribeEvents() {
        // Language changes and login both force a reload with true, like pull-to-refresh.
        addDisposable(
            RxBus.getInstance().toObservable(LanguagePlaceholder::class.java)
                .subscribe {
                    presenter.loadData(true)
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(LoginEvent::class.java)
                .subscribe {
                    presenter.loadData(true)
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(SingTabEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The tip is hidden only when a view exists, but the timestamp is stored in
                    // every case. setupViews compares that timestamp with today, so the tip stays
                    // hidden until a later day.
                    if (view != null) vTaskTip.visibility = View.GONE
                    AppPreferences.lastShowDailyTaskTipTime =
                        System.currentTimeMillis()
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(CountEvent::class.java)
                .subscribe {
                    // Only a count of exactly 2, while the app bar is collapsed and a view exists,
                    // posts a TabSwitchEvent with true for the current tab.
                    if (it.count == 2 && !isAppBarExpanded && view != null)
                        RxBus.getInstance().post(TabSwitchEvent(pagerAdapter?.getTabKey(mVpgPager.currentItem), true))
                }
        )
    }

    private fun setupViews() {
        // The daily task tip shows only when the last recorded dismissal time falls before today.
        if (CheckInNetwork.isDateBeforeToday(AppPreferences.lastShowDailyTaskTipTime)) {
            vTaskTip.visibility = View.VISIBLE
        } else {
            vTaskTip.visibility = View.GONE
        }
        rccTopLabel.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rccTopLabel.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: a range of 1000 and an extent of 400 give max 600; an offset of 150
                // sets progress to 150 left-to-right and to 450 right-to-left.
                val extent = recyclerView.computeHorizontalScrollExtent()
                val maxScroll = recyclerView.computeHorizontalScrollRange() - extent
                // The indicator runs the other way in right-to-left layouts
                val offset: Int = recyclerView.computeHorizontalScrollOffset().let {
                    if (ResourceUtils.isRtl())
                        maxScroll - it
                    else it
                }
                skbTopLabelIndicator.max = maxScroll
                skbTopLabelIndicator.progress = offset
            }
        })
        // childFragmentManager makes the tab pages children of this fragment, tied to its
        // lifecycle.
        pagerAdapter = SingTabAdapter(childFragmentManager)
        mVpgPager.adapter = pagerAdapter
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        mVpgPager.offscreenPageLimit = 3
        mVpgPager.addOnPageChangeListener(this)
        mVtbPager.setViewPager(mVpgPager)
        emptyView.setBackgroundColor(0)
        mLytRefresh.setColorSchemeResources(R.color.control_tray_control)
        mLytRefresh.setProgressViewOffset(false,
            resources.getDimensionPixelSize(R.dimen.default_swipe_refresh_offset_start),
            resources.getDimensionPixelSize(R.dimen.default_swipe_refresh_offset_end)
        )
        mLytRefresh.setOnRefreshListener(this)
    }

    private fun showError() {
        mLytContent.visibility = View.GONE
        // The retry here loads again directly, unlike the no-signal panel, which checks the
        // network first.
        mLytEmpty.setDrawable(R.drawable.common_icon_api_error)
        mLytEmpty.setMessage(ResourceUtils.getString(R.string.trend_no_content_tips))
        mLytEmpty.setFeedBackMsg(ResourceUtils.getString(R.string.reload))
        mLytEmpty.setFeedBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.loadData()
            }
        })
        mLytEmpty.visibility = View.VISIBLE
    }

    private fun showNoSignal() {
        mLytContent.visibility = View.GONE
        mLytEmpty.setDrawable(R.drawable.iv_no_signal)
        mLytEmpty.setMessage(ResourceUtils.getString(R.string.network_error))
        mLytEmpty.setFeedBackMsg(ResourceUtils.getString(R.string.reload))
        mLytEmpty.setFeedBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without a supported network, retry only shows the no-network notice and leaves
                // the panel in place.
                if (NetworkUtil.isNetworkSupported(context)) {
                    presenter.loadData()
                } else {
                    ScreenUtils2.notifyNoNetwork(context)
                }
            }
        })
        mLytEmpty.visibility = View.VISIBLE
    }

    private fun logExposure() {
        // Called from showContent, so these shows are logged on every successful content display,
        // refreshes included.
        EventLogger.getInstance().show(getCurrentPageName(), "selection", null, null)
        EventLogger.getInstance().show(getCurrentPageName(), "artists", null, null)
        EventLogger.getInstance().show(getCurrentPageName(), "my_songs", null, null)
    }

    companion object {
        @JvmStatic
        fun newInstance(): LibrarySingFragment = LibrarySingFragment()
    }
}
