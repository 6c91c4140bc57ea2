/*
 * Hosts the trend channel's second-level tabs in a ViewPager tied to a SlidingTabLayout, along
 * with a floating post button and a play-status bar. The presenter supplies tabs through showTabs,
 * which creates the adapter once and picks a start tab from a deferred request, a
 * DeferredLinkHandler or A/B value, or the stored default. Entrances and props arrive through
 * showEntrances and showPropsEntrance. currentPosition is shared by paging, lifecycle visibility
 * callbacks, logging and tab-name lookups, and is clamped to the adapter's count before most
 * reads. RxBus subscriptions set up in onViewCreated refresh the badge, titles, play bar and post
 * button, and reload tabs after login.
 */
package com.lorrenia.quasato.trend.channel

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quasato.lorrenia.capturelib.capture.state.CapturePropsHolder
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.PostRewardDialog
import com.lorrenia.baserecord.holder.RecordHolder
import com.lorrenia.common.view.playbar.PlayBarState
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.LazyLoadFragment
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.isSameContent
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.BillBoardCountryActivity
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate.Model as EntranceItem
import com.lorrenia.quasato.event.CommentEvent
import com.lorrenia.quasato.event.CountEvent
import com.lorrenia.quasato.event.EmptyMarkerEvent
import com.lorrenia.quasato.event.ItemWrapper
import com.lorrenia.quasato.general.abtest.ABTestManager
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.list.VisibilityAware
import com.lorrenia.quasato.growth.DeferredLinkHandler
import com.lorrenia.quasato.lofter.post.view.CreateEntrancePopup
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.player.event.PlayerStatusEvent
import com.lorrenia.quasato.playmanager.PlayManagerActivity
import com.lorrenia.quasato.playmanager.PlayerFloatManager
import com.lorrenia.quasato.playmanager.ui.floating.StateFlag
import com.lorrenia.quasato.recommendnotification.RecommendNotificationService
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment
import com.lorrenia.quasato.trend.subpage.billboard.TrendBillboardFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.user.UserStore
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.util.FirstLaunchTabUtils
import com.lorrenia.quasato.view.ExplorePlayStatusBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 信息流主容器，承载各个二级 Tab
 */
class TrendMainFragment : MvpPageFragment<TrendChannelContract.Presenter, TrendChannelContract.View>(), EntranceItemDelegate.OnItemClickListener, TrendChannelContract.View {

    /**
     * Index of the selected page. onPageSelected tells the page at the old value that it is hidden
     * before overwriting it. clampCurrentPosition keeps it within 0..count-1 before lifecycle and
     * name lookups read it.
     */
    private var currentPosition = 0

    private val viewPager: ViewPager by bindView(R.id.sing_view_pager)
    /**
     * Looked up in onViewCreated rather than bound lazily, so it is null until then and every use
     * goes through a safe call.
     */
    private var tabLayout: SlidingTabLayout? = null
    /**
     * Null until the first showTabs call creates it in setupPagerAdapter. While it is null,
     * refreshTab and setCurrentTab store their request in deferredTabId instead of moving the
     * pager.
     */
    private var pagerAdapter: TrendPagerAdapter? = null
    /**
     * Timestamp of the latest page entry. It is set on create, on each page selection and around
     * the close report in onDestroyView.
     */
    private var lastVisitTime = 0L

    private val contentPostView by bindView<ImageView>(R.id.iv_content_post)
    private val propsImage by bindView<ImageView>(R.id.iv_content_post_props)
    private val contentPostContainer by bindView<View>(R.id.fl_content_post_container)
    private val playStatusBar: ExplorePlayStatusBar by bindView(R.id.iv_player_label)
    /**
     * True while the create popup is open. It sets the rotation direction in animatePostIcon and
     * is reset only through the popup's dismiss callback.
     */
    private var isContentPostMenuOpen: Boolean = false
    private var contentPostPopup: CreateEntrancePopup? = null
    /**
     * Tab value requested before the adapter existed. getInitTabPosition prefers it over every
     * other source, and a login event clears it.
     */
    private var deferredTabId: Int? = null
    /**
     * Assigned in setupContentPost during onViewCreated. Any flip before that throws, because the
     * property is lateinit.
     */
    private lateinit var propAnimHelper: CardFlipAnimator
    /**
     * Applied once, when the adapter is created, so the pager keeps up to three pages alive on
     * each side of the current one.
     */
    private var offscreenPageLimit = 3

    override fun createPresenter(): TrendChannelContract.Presenter {
        return TrendChannelPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lastVisitTime = System.currentTimeMillis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trend_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.sing_tab_layout)
        // setupListeners builds the post button and asks the presenter for tabs and entrances. The
        // bus subscriptions follow, and the publish intent check runs last.
        setupListeners()
        subscribeEvents()
        handlePublishRecordIntent()
    }

    /**
     * Called by the host when this page becomes primary. The show flag is not read; the props
     * refresh check and the play bar are re-evaluated on every call.
     */
    fun onPrimary(show: Boolean) {
        maybeRefreshContentPost()
        updatePlayStatusBar()
    }

    private fun updatePlayStatusBar() {
        // PlayBarState decides visibility. Sticky PlayerStatusEvents also re-run this check.
        if (PlayBarState.isHidden()) {
            playStatusBar.setVisibility(View.GONE)
        } else {
            playStatusBar.setVisibility(View.VISIBLE)
        }
    }

    private fun updateContentPostVisibility() {
        // The post button shows only when UserStore.isEnableExplore is false. StateFlag events
        // re-run this check.
        if (UserStore.isEnableExplore) {
            contentPostContainer.visibility = View.GONE
        } else {
            contentPostContainer.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        setupContentPost()
        playStatusBar.setOnClickListener {
            // With the float player enabled, a tap posts a CommentEvent on the bus; otherwise it
            // launches PlayManagerActivity.
            if (PlayerFloatManager.isFloatEnabled()) {
                RxBus.getDefault().post(CommentEvent())
            } else {
                PlayManagerActivity.launch(activity)
            }
        }
        // The explore style is read once here, so a later change in the float setting does not
        // restyle the bar.
        playStatusBar.setShowExplore(PlayerFloatManager.isFloatEnabled())
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The old page, still at currentPosition, gets onInvisible before the new page gets
            // onVisible. currentPosition then moves, so the visit log and the tab arrow use the
            // new page.
            override fun onPageSelected(position: Int) {
                (pagerAdapter?.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onInvisible()
                (pagerAdapter?.getCachedFragment(position) as? LazyLoadFragment)?.onVisible()
                lastVisitTime = System.currentTimeMillis()
                currentPosition = position
                logVisitEvent()
                updateTabArrow(position)
                // The unread badge on tab 0 is hidden while page 0 is current. Re-posting the
                // current total (0 when there is none) makes the subscription in subscribeEvents
                // redraw the badge at once. For example, moving to page 0 with 3 unread sets
                // isForeground true, so hideMsg(0) runs.
                UnReadNumManager.isForeground = position == 0
                RxBus.getDefault().post(UnReadNumManager.UnreadCount(UnReadNumManager.totalUnread.value?.count ?: 0))
            }
        })
        tabLayout?.apply {
            setOnTabSelectListener(object : OnTabSelectListener {
                // Reselecting a tab whose type is 4 opens BillBoardCountryActivity. Reselection on
                // any other tab does nothing.
                override fun onTabReselect(position: Int) {
                    val tabType = pagerAdapter?.getTabType(position)
                    if (tabType != null) {
                        if (tabType == 4) {
                            startActivity(Intent(activity, BillBoardCountryActivity::class.java))
                        }
                    }
                }

                override fun onTabSelect(position: Int) {
                }

            })
        }
        // Only asks the presenter for tabs. The adapter is created later, when showTabs receives
        // the answer.
        loadChannels()
    }

    private fun setupContentPost() {
        contentPostPopup = createContentPostPopup()
        propAnimHelper = CardFlipAnimator(contentPostContainer, contentPostView, propsImage, propsImage.context)
        // A tap uses the entrance that showEntrances stored in contentPostView's tag.
        // Internal-jump entrances open directly. Otherwise, when the props card is flipped, the
        // PropsDBModel in propsImage's tag is posted as a sticky CapturePropsHolder before the
        // entrance opens. With no tagged entrance, the tap asks for login and, on success, toggles
        // the popup and reloads entrances.
        contentPostContainer.setOnClickListener {
            activity?.apply {
                (contentPostView.tag as? EntranceItem)?.run {
                    if (isInternalJump()) {
                        onItemClick(this)
                    } else {
                        if (propAnimHelper.isFlipped()) {
                            (propsImage.tag as? PropsDBModel)?.run {
                                RxBus.getDefault().postSticky(CapturePropsHolder(this))
                            }
                            onItemClick(this)
                        } else {
                            onItemClick(this)
                        }
                    }
                } ?: let {
                    addDisposable(LoginStatusHelper(it)
                            .requireLogin(false)
                            .subscribe {
                                if (it) {
                                    toggleContentPostMenu()
                                    presenter.loadEntrances()
                                }
                            })
                }
            }

        }
        // Entrances are requested at once. updateContentPostVisibility then hides the container if
        // explore is enabled.
        presenter.loadEntrances()
        updateContentPostVisibility()
    }

    /**
     * When the selected page is tab type 4, it gets the selected arrow. When another page is
     * selected, the type-4 tab from findTabIndexOrNull goes back to the unselected arrow. For
     * example, selecting index 1 while type 4 sits at index 2 sets index 2 to
     * arrow_biiboard_title_unselect.
     */
    private fun updateTabArrow(position: Int) {
        val billboardTabIndex = pagerAdapter?.findTabIndexOrNull(4)
        val tabType = pagerAdapter?.getTabType(position)
        if (tabType != null && tabType == 4) {
            tabLayout?.setTitleDrawables(position, 0, 0, R.drawable.arrow_billboard_black, 0)
        } else {
            if (billboardTabIndex != null && pagerAdapter?.getTabType(billboardTabIndex) == 4) {
                tabLayout?.setTitleDrawables(billboardTabIndex, 0, 0, R.drawable.arrow_biiboard_title_unselect, 0)
            }
        }
    }

    /**
     * Opening sets the flag and rotates the icon before the popup appears. Closing only dismisses
     * the popup; the flag reset and the reverse rotation come from closeContentPostMenu through
     * the dismiss listener.
     */
    private fun toggleContentPostMenu() {
        if (isContentPostMenuOpen) {
            contentPostPopup?.dismiss()
        } else {
            isContentPostMenuOpen = true
            animatePostIcon()
            contentPostPopup?.showAtAnchor(contentPostView, getCurrentTabName())
        }
    }

    private fun closeContentPostMenu() {
        // The flag check keeps a repeated dismiss callback from rotating the icon back a second
        // time.
        if (isContentPostMenuOpen) {
            isContentPostMenuOpen = false
            animatePostIcon()
        }
    }

    private fun createContentPostPopup(): CreateEntrancePopup? {
        // Returns null when the activity is not alive, which turns every later popup call into a
        // no-op.
        return if (ActivityHelper.isActivityAlive(activity)) {
            CreateEntrancePopup(activity as Activity, object : CreateEntrancePopup.DismissListener {
                override fun onDismissed() {
                    closeContentPostMenu()
                }
            }, source, this)
        } else {
            null
        }
    }

    private fun handlePublishRecordIntent() {
        activity?.intent?.run {
            // An activity started with the action publish_record lands on the first page.
            if ("publish_record" == action) {
                viewPager.currentItem = 0
            }
        }
    }

    override fun refreshTab(tabType: Int, smoothScroll: Boolean) {
        // The value goes to setCurrentItem as a page index. Before the adapter exists it is kept
        // in deferredTabId, and getInitTabPosition later resolves it with findTabIndex. Exceptions
        // from the pager are logged and dropped.
        try {
            if (pagerAdapter != null) {
                viewPager.setCurrentItem(tabType, smoothScroll)
            } else {
                deferredTabId = tabType
            }
        } catch (e: Exception) {
            Logger2.e(e.toString())
        }
    }

    override fun setCurrentTab(tabType: Int, position: Int, smoothScroll: Boolean) {
        // Maps tabType to its index before switching. For type 4, selecting the inner position is
        // posted to the pager's queue so it runs after the page switch. Without an adapter only
        // tabType is kept, and the position is dropped.
        pagerAdapter?.run {
            refreshTab(indexOfTabType(tabType), smoothScroll)
            if (tabType == 4) {
                viewPager.post(BillboardScrollRunnable(this, tabType, position))
            }
        } ?: let {
            deferredTabId = tabType
        }
    }

    override fun onResume() {
        super.onResume()
        // Clamps first so the cached lookup cannot use an index past the tabs. The current child
        // gets onVisible on every resume.
        clampCurrentPosition()
        (pagerAdapter?.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onVisible()
    }

    override fun onPause() {
        clampCurrentPosition()
        // A hidden fragment's child was already made invisible in onHiddenChanged, so it is not
        // notified a second time.
        if (!isHidden) {
            (pagerAdapter?.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onInvisible()
        }
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Mirrors onResume and onPause for show and hide transitions, and forwards visibility only
        // to the current child.
        clampCurrentPosition()
        if (!hidden) {
            (pagerAdapter?.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onVisible()
        } else {
            (pagerAdapter?.getCachedFragment(currentPosition) as? LazyLoadFragment)?.onInvisible()
        }
    }

    /**
     * Nested class that holds the adapter, not the fragment. When it runs, it does nothing unless
     * the type-4 page is cached as a TrendBillboardFragment.
     */
    private class BillboardScrollRunnable(val adapter: TrendPagerAdapter, val tabType: Int, val position: Int) : Runnable {
        override fun run() {
            (adapter.getCachedFragment(adapter.indexOfTabType(tabType)) as? TrendBillboardFragment)?.run {
                selectTab(position)
            }
        }
    }

    /**
     * 防止出现角标位置越界的问题
     */
    private fun clampCurrentPosition() {
        // For example, with 3 tabs a currentPosition of 5 becomes 2, and a negative value becomes
        // 0. Without an adapter nothing changes. With 0 tabs the result is -1.
        pagerAdapter?.run {
            if (currentPosition >= count) {
                currentPosition = count - 1
            } else if (currentPosition < 0) {
                currentPosition = 0
            }
        }
    }

    override fun getSubPageName(): String? {
        // Returns an empty string when the fragment is not added, and null when there is no
        // adapter or no cached child. The child is cast to BaseFragment2 without a check.
        return if (isAdded) pagerAdapter?.getCachedFragment(currentPosition)?.let { (it as BaseFragment2).getSubPageName() } else ""
    }

    override fun onDestroyView() {
        // The close report uses the current time, the current tab name and the state source, all
        // read before the view is torn down.
        lastVisitTime = System.currentTimeMillis()
        TrendLogger.reportPageClose(lastVisitTime, getCurrentTabName(), StateManager.getInstance().getCurrentSource())
        lastVisitTime = System.currentTimeMillis()
        super.onDestroyView()
    }

    override fun onStop() {
        //保存最后一次退出时停留在信息流第二级Tab的名字
        UserStore.lastSessionStayLevelTwoTab = pagerAdapter?.getTabName(currentPosition) ?: ""
        // The saved name is empty when there is no adapter, and it is stored on every stop,
        // including when the app is backgrounded.
        Logger.d("UserStore.lastSessionStayLevelTwoTab:${UserStore.lastSessionStayLevelTwoTab} has been saved!!!")
        super.onStop()
    }

    private fun getCurrentTabName(): String {
        // Falls back to "top" when there is no adapter or cached child, or when the child is not a
        // TrendTabBaseFragment. It clamps currentPosition as a side effect.
        clampCurrentPosition()
        return ((pagerAdapter?.getCachedFragment(currentPosition) as? TrendTabBaseFragment)?.getSubPageName()
                ?: "top")
    }

    /**
     * Every subscription is registered through addDisposable and observes on the main thread,
     * since each handler touches views.
     */
    private fun subscribeEvents() {
        // 监听顶部未读
        addDisposable(RxBus.getDefault().toObservable(UnReadNumManager.UnreadCount::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (isAdded) {
                        // The badge on tab 0 shows only when there are unread items and page 0 is
                        // not the current page.
                        if (it.count > 0 && !UnReadNumManager.isForeground) {
                            tabLayout?.showMsg(0, 0, ResourceUtils.getColor(R.color.common_base_color))
                        } else {
                            tabLayout?.hideMsg(0)
                        }
                    }
                })
        addDisposable(RxBus.getDefault().toObservable(ItemWrapper::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // ItemWrapper events rename the type-4 tab and start
                    // RecommendNotificationService with the activity.
                    refreshTabTitle()
                    RecommendNotificationService.start(activity)
                })
        addDisposable(RxBus.getDefault()
                .toObservable(CountEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A count of 0 refreshes the current child, but only if it implements
                    // VisibilityAware.
                    if (it.count == 0) {
                        (pagerAdapter?.getCachedFragment(currentPosition) as? VisibilityAware)?.run {
                            refresh()
                        }
                    }
                }
        )
        addDisposable(RxBus.getDefault()
                .toObservable(EmptyMarkerEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshTabTitle()
                }
        )
        // Subscribes sticky, so the play bar reflects the latest player status even if it was
        // posted before this point.
        addDisposable(RxBus.getDefault()
                .toObservableSticky(PlayerStatusEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updatePlayStatusBar()
                })
        addDisposable(RxBus.getDefault()
                .toObservable(StateFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateContentPostVisibility()
                })
        // 监听登录
        addDisposable(RxBus.getDefault().toObservable(LoginEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The reload picks its tab afresh instead of the one requested before the first load.
            deferredTabId = null
            // Asks the presenter again; the new list goes through showTabs, which keeps the
            // existing adapter.
            loadChannels()
        })

        // Shows the post reward dialog and sets the seen flag only if the activity is present. The
        // sticky event is removed either way, so a later subscriber does not show the dialog
        // again.
        addDisposable(RxBus.getDefault().toObservableSticky(RecordHolder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            activity?.supportFragmentManager?.let {
                PostRewardDialog.show(it)
                UserStore.userHasCheckFirstPostReward = true
            }
            RxBus.getDefault().removeStickyEvent(RecordHolder::class.java)
        })
    }

    private fun loadChannels() {
        presenter.loadTabs()
    }

    private fun refreshTabTitle() {
        // Writes the adapter's country name onto the type-4 tab title. Nothing happens if either
        // the tab or the name is missing.
        val index = pagerAdapter?.findTabIndexOrNull(4)
        val countryName = pagerAdapter?.getCountryName()
        if (index != null && countryName != null) {
            tabLayout?.getTitleView(index)?.text = countryName
        }
    }

    private fun selectTabSmooth(position: Int) {
        refreshTab(position, true)
    }

    override fun showTabs(tabList: List<TabCategory>?) {
        // For a null or empty list, default tabs are installed only if the adapter has none, so an
        // empty reload keeps the current tabs. For a non-empty list, the start position is
        // computed every time, which consumes the pending DeferredLinkHandler position. Tabs are
        // replaced only when their content differs, and the pager always scrolls to that position.
        if (tabList.isNullOrEmpty()) {
            if (pagerAdapter?.tabs.isNullOrEmpty()) {
                val defaultTabs = TrendPagerAdapter.createDefaultTabs()
                // The position is worked out from the default list before the adapter is created,
                // so the adapter starts on it.
                setupPagerAdapter(getInitTabPosition(defaultTabs))
                pagerAdapter?.tabs = defaultTabs
                tabLayout?.notifyDataSetChanged()
            }
        } else {
            // Tab 内容未变则不重新设置
            val initTabPosition = getInitTabPosition(tabList!!)
            if (!tabList.isSameContent(pagerAdapter?.tabs)) {
                setupPagerAdapter(initTabPosition)
                pagerAdapter?.tabs = tabList
                tabLayout?.notifyDataSetChanged()
                // In right-to-left layouts the pager jumps to page 0 without animation before the
                // smooth move below.
                if (ResourceUtils.isRtl()) {
                    refreshTab(0, false)
                }
            }
            selectTabSmooth(initTabPosition)
        }
    }

    /**
     * Priority order: deferredTabId first, then the position from getAbTestTabPosition, then
     * UserStore.trendDefaultTabId. The first and last of these are resolved through findTabIndex.
     */
    private fun getInitTabPosition(tabList: List<TabCategory>): Int {
        //优先跳转到延迟设置的Tab
        deferredTabId?.let {
            Logger.d("getInitTabPosition===>deferredTabId:$it")
            return TrendPagerAdapter.findTabIndex(tabList, it)
        }
        //AB test跳转Tab
        getAbTestTabPosition(tabList)?.let {
            Logger.d("getInitTabPosition===>firstStartTabPosition:$it")
            return it
        }
        //默认Tab
        Logger.d("getInitTabPosition===>UserStore.trendDefaultTabId:${UserStore.trendDefaultTabId}")
        return TrendPagerAdapter.findTabIndex(tabList, UserStore.trendDefaultTabId)
    }

    private fun getAbTestTabPosition(tabList: List<TabCategory>): Int? {
        // A pending DeferredLinkHandler position wins and is reset to -1, so it applies only once.
        DeferredLinkHandler.pendingPosition.takeIf { it != -1 }?.let {
            DeferredLinkHandler.pendingPosition = -1
            return TrendPagerAdapter.findTabIndex(tabList, it)
        }
        // The name comes from the A/B value, falls back to UserStore.firstLaunchTab when empty,
        // and lastsession_tab is replaced by the stored last-session tab.
        var name = ABTestManager.getTestValue(ResourceUtils.getString(R.string.test_id_main_tab_jump))
        Logger.d("ABTestHelper return name:$name")
        if (name.isNullOrEmpty()) {
            name = UserStore.firstLaunchTab
            Logger.d("UserStore return name:$name")
        }
        if ("lastsession_tab" == name) {
            name = FirstLaunchTabUtils.getLastSessionTab()
            Logger.d("FirstLaunchTabUtils return name(last_session):$name")
        }
        if (name != null) {
            val tabNameList = mutableListOf<String>().apply {
                tabList.forEach {
                    // Null tab names become empty strings, so the name list stays aligned with the
                    // tab indexes.
                    this.add(it.name ?: "")
                }
            }
            Logger.d("mPagerAdapter?.getTabNameList():" + GsonUtils.getInstance().toJson(tabNameList))
            val defaultPosition = FirstLaunchTabUtils.getTabPosition(name, tabNameList)
            Logger.d("defaultPosition:$defaultPosition")
            // A negative result means no match. In that case null is returned and
            // getInitTabPosition moves on to the default.
            if (defaultPosition >= 0) {
                return defaultPosition
            }
        }
        return null
    }

    private fun setupPagerAdapter(initPosition: Int) {
        // Creates the adapter only once. Later calls, even with another initPosition, leave it
        // unchanged, and only its tabs are replaced.
        if (pagerAdapter == null) {
            pagerAdapter = TrendPagerAdapter(childFragmentManager, initPosition)
            viewPager.adapter = pagerAdapter
            tabLayout?.setViewPager(viewPager)
            viewPager.offscreenPageLimit = offscreenPageLimit
        }
    }

    fun isCurrentTabConsumed(): Boolean {
        // False when there is no adapter or cached child, or when the child is not a
        // TrendTabBaseFragment.
        return (pagerAdapter?.getCachedFragment(currentPosition) as? TrendTabBaseFragment)?.isConsumed() == true
    }


    override fun showEntrances(modelList: List<EntranceItem>) {
        // The popup always receives the full list, but the button changes in only two cases. A
        // single internal-jump entrance gives the live icon. A default entrance, alone or paired
        // with an internal-jump one, gives the video icon. For example, [default, internal] yields
        // the video icon with the default entrance as the tag. Any other list returns with the tag
        // cleared, so a tap then falls to the login-and-menu branch.
        contentPostPopup?.setModelList(modelList.toMutableList())
        this.contentPostView.tag = null
        when {
            modelList.size == 1 && modelList[0].isInternalJump() -> {
                this.contentPostView.setImageResource(R.drawable.icon_post_live)
                this.contentPostView.tag = modelList.getOrNull(0)
            }
            (modelList.size == 2 && hasPinnedPost(modelList) && hasLivePost(modelList)) ||
                    (modelList.size == 1 && hasPinnedPost(modelList)) -> {
                val model = findPinnedPost(modelList)
                this.contentPostView.setImageResource(R.drawable.icon_post_video)
                this.contentPostView.tag = model
                // userVisibleHint limits the props refresh to when this page is visible.
                if (userVisibleHint) maybeRefreshContentPost()
            }
            else -> return
        }
    }

    private fun maybeRefreshContentPost() {
        // Runs only when more than 6*60*60*1000 = 21,600,000 ms (six hours) have passed since
        // AppPreferences.lastPropsLoadTime. It also requires that no request is in flight and that
        // the tagged entrance is the default one.
        if (System.currentTimeMillis() - AppPreferences.lastPropsLoadTime > 6 * 60 * 60 * 1000L) {
            if (!presenter.isRequesting()) {
                val curView = (this.contentPostView.tag as? EntranceItem)
                if (curView?.default ?: false) presenter.loadRecommendList()
            }
        }
    }

    private fun hasPinnedPost(modelList: List<EntranceItem>): Boolean {
        return findPinnedPost(modelList) != null
    }

    private fun findPinnedPost(modelList: List<EntranceItem>): EntranceItem? {
        // Returns the first entrance whose default is true; a null default counts as false.
        modelList.forEach {
            if (it.default ?: false) {
                return it
            }
        }
        return null
    }

    private fun hasLivePost(modelList: List<EntranceItem>): Boolean {
        return findLivePost(modelList) != null
    }

    private fun findLivePost(modelList: List<EntranceItem>): EntranceItem? {
        // Returns the first internal-jump entrance, or null if there is none.
        modelList.forEach {
            if (it.isInternalJump()) {
                return it
            }
        }
        return null
    }

    private fun animatePostIcon() {
        // Opening rotates 0 to 45 degrees and closing 45 to 0, around the icon's centre over 100
        // ms. fillAfter keeps the final angle once the animation ends.
        val from = if (isContentPostMenuOpen) 0f else 45f
        val to = if (isContentPostMenuOpen) 45f else 0f
        RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f).run {
            duration = 100
            interpolator = LinearInterpolator()
            fillAfter = true
            contentPostView.startAnimation(this)
        }
    }

    private fun logVisitEvent() {
        EventLogger.getInstance().logEvent(getCurrentTabName(), "visit", null, null, null)
    }

    private fun logModelVisit(model: EntranceItem, position: String) {
        // Known entrance ids map to a log type; any other id logs an empty type.
        val type = when (model.id) {
            70L -> "sing"
            90L -> "create_album"
            110L -> "video"
            100L -> "create_text"
            111L -> "jam"
            else -> ""
        }
        EventLogger.getInstance().logClick(position, type, null, CollectionUtils.toMap("type", type))
    }

    override fun onItemClick(model: EntranceItem) {
        // Every entrance open first goes through a login check. Only on success is it logged.
        // Capture URLs then clear the record track and post the duet source, and the router opens
        // jumpUrl.
        addDisposable(LoginStatusHelper(activity)
                .requireLogin(false)
                .subscribe {
                    if (it) {
                        model?.run {
                            logModelVisit(this, "moment")
                            if (jumpUrl?.contains("publish/capture") == true) {
                                BaseRecordManager.clearTrack()
                                DuetSourceEvent.post("moment")
                            }
                            UrlRouter.openUrl(context, jumpUrl)
                        }
                    }
                })
    }

    override fun showPropsEntrance(model: PropsDBModel) {
        model?.run {
            // The model is stored in propsImage's tag for the click handler. When the icon is
            // ready, the card flips, and a six-second timer flips it back. A failed load leaves
            // the card unflipped.
            propsImage.tag = this
            ImageLoader2.with(propsImage).load(iconUrl).into(object : CustomViewTarget<ImageView, Drawable>(propsImage) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    propsImage.setImageDrawable(resource)
                    propAnimHelper.flip()
                    val dis = io.reactivex.Observable.timer(6L, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                propAnimHelper.flip()
                            }, IgnoreErrorConsumer)
                    addDisposable(dis)
                }

                override fun onResourceCleared(placeholder: Drawable?) {

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {

                }
            })
        }
    }

    /**
     * Error handler for the flip-back timer, so a failure there is swallowed instead of reaching
     * RxJava's global error handler.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // 忽略错误
        }
    }
}
