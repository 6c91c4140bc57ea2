/*
 * Shows a two-column staggered feed of posts for one sing sub-tab, loaded by a
 * NearbyTrendPresenter. The presenter sends items to appendItems, which keeps only the supported
 * item kinds. On the nearby tab, when location is off or not granted, it also puts a
 * location-guide header first. Becoming visible starts the first load once and may ask for
 * location permission. A matching tab-switch event scrolls to the top and can start a refresh. The
 * flags locationRequested, requestingLocation and reloadPending together decide whether a
 * permission request may start.
 */
package com.lorrenia.quasato.sing.subpage2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.fastSmoothScrollToPosition
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.event.ExposeEvent
import com.lorrenia.quasato.sing.adapter.SubpageFplAdapter
import com.lorrenia.quasato.sing.bean.FLPInfo
import com.lorrenia.quasato.sing.discover.NearbyTrendPresenter
import com.lorrenia.quasato.sing.labels.TrendTweetAdapter
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder
import com.lorrenia.quasato.trend.adapter3.TrendItemModel
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tabchannel.TabCategoryItem
import com.lorrenia.quasato.trend.tweetaction.MusicCardPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendLogParams
import com.lorrenia.quasato.trend.tweetaction.TweetCardPresenter
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CopyOnWriteArrayList

class SingSubpageFragment : TrendFollowingFragment() {
    /**
     * The single header instance inserted at index 0; removeHeaderItem finds it again by contains,
     * so the same object must be reused rather than recreated.
     */
    private val headerItem = LocationGuideBinder.GuideState()
    /**
     * Set once a prompt has been made, or a slow denial received; after that only forced requests
     * from the guide header can ask again.
     */
    private var locationRequested = false
    /**
     * True while a system permission dialog is outstanding, so overlapping requests are refused;
     * onRequestPermissionsResult clears it for either request code.
     */
    private var requestingLocation = false
    /**
     * Automatic prompts use this code; taps on the guide header use REQUEST_CODE_LOCATION_FORCE,
     * and only the forced code may open the app settings page.
     */
    private val REQUEST_CODE_LOCATION = 1
    private val REQUEST_CODE_LOCATION_FORCE = 2
    /**
     * Time the last request was sent, compared against the result time to tell a shown dialog from
     * an instant denial.
     */
    private var lastPermissionRequestTime = 0L

    /**
     * Becomes true when onVisibleChanged triggers the first loadDataFlow(true); before that,
     * becoming visible shows the loading state.
     */
    private var mLazyloaded = false

    /**
     * While true, requestLocationPermission does nothing; onVisibleChanged resets it each time the
     * fragment becomes visible.
     */
    private var reloadPending = false

    private var viewCache: HashMap<Any, Any>? = null

    /**
     * The cast holds because createPresenter builds a NearbyTrendPresenter.
     */
    val nearbyPresenter: NearbyTrendPresenter
        get() = super.getPresenter() as NearbyTrendPresenter

    override fun getPresenter(): TrendContract.TrendListPresenter = nearbyPresenter

    override fun createPresenter(): BasePresenter<*> = createNearbyPresenter()

    fun createNearbyPresenter(): NearbyTrendPresenter = NearbyTrendPresenter()

    @Suppress("MemberVisibilityCanBePrivate")
    fun getRootFrameLayout(): StaggeredGridLayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return getRootFrameLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading these lazy helpers creates them here, with the presenter's page, source and
        // topic values captured once at this point.
        musicAudioInteraction.pageTag = getPageName()
        musicVideoInteraction.pageTag = getPageName()
        imageInteraction.pageTag = getPageName()
        videoInteraction.pageTag = getPageName()
        // Pull-to-refresh stays off by default; only refreshWithDelay turns it on, and appendItems
        // turns it off again.
        swipeRefreshLayout.isEnabled = false
        addDisposable(RxBus.getInstance().toObservable(TabSwitchEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Reacts only when this fragment is visible, the event names the current tab
                    // key and the list already has data; an empty list is left to the lazy load in
                    // onVisibleChanged.
                    if (isVisible && it.tabName == nearbyPresenter.trendTab?.key) {
                        val size = adapter.dataList.size
                        if (size > 0) {
                            refreshWithDelay(it.forceRefresh)
                        }
                    }
                })
        recyclerView.addOnScrollListener(SubpageScrollListener())
    }

    fun setCurrentChannel(list: CopyOnWriteArrayList<TabCategoryItem>?, index: Int) {
        // The index must be inside the list and the item must be a TabCategory, or get or the cast
        // throws; a null list sets trendTab to null.
        nearbyPresenter.trendTab = list?.get(index) as TabCategory?
    }

    /**
     * Scrolls to the top first and waits 200 ms before changing the refresh state. Only a forced
     * refresh enables and shows the spinner, and the presenter's refresh switch is set to false
     * whenever data is present.
     */
    fun refreshWithDelay(force: Boolean) {
        if (isVisible) {
            recyclerView.fastSmoothScrollToPosition(0)
            recyclerView.postDelayed({
                swipeRefreshLayout.isEnabled = force
                swipeRefreshLayout.isRefreshing = force
                if ((this.adapter.dataList?.size ?: 0) > 0) {
                    nearbyPresenter.setRefreshEnabled(false)
                }
            }, 200)
        }
    }

    override fun appendItems(items: List<Any>, isRefresh: Boolean) {
        // Any spinner started by refreshWithDelay is stopped and swipe disabled once data arrives.
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = false

        val appendItems = ArrayList<Any>().also {
            val data = ArrayList<Any>().apply {
                items.forEach {
                    // The four post kinds are kept only when repost is null, and the listed
                    // loading, footer, placeholder, trend and FLP items are always kept. Anything
                    // else is dropped, for example a video post with a repost set.
                    if (it is TrendTweetMusicAudioViewModel && it.repost == null
                            || it is TrendTweetMusicVideoViewModel && it.repost == null
                            || it is TrendTweetVideoViewModel && it.repost == null
                            || it is TrendTweetImageViewModel && it.repost == null
                            || it is CommonHeaderComponent.LoadMoreItem
                            || it is CommonFooterComponent.NoMoreDataItem
                            || it is TrendItemModel
                            || it is CommonLoadingComponent.PlaceholderItem
                            || it is FLPInfo) {
                        add(it)
                    }
                }
            }
            it.addAll(data)
            // The header is added only when at least one item survived the filter, on the nearby
            // tab, with location services off or permission missing. It goes at index 0, which
            // matches the notifyItemRemoved(0) in removeHeaderItem.
            if (data.size > 0 && nearbyPresenter.isNearbyTab && (!LocationPermissionUtils.isLocationEnabled(context) || !LocationPermissionUtils.hasLocationPermission(context))) {
                it.add(0, headerItem)
            }
        }
        super.appendItems(appendItems, isRefresh)
        // Uses the unfiltered items, so a batch whose items were all filtered out still shows the
        // list rather than the empty view.
        if (items.isNotEmpty()) {
            nsvEmpty.visibility = View.GONE
            swipeRefreshLayout.visibility = View.VISIBLE
        } else {
            nsvEmpty.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
        }
    }

    /**
     * Shows the container's content state but then swaps the list for the nsvEmpty view.
     */
    override fun showLoadingComplete() {
        contentContainer.showContent(500)
        nsvEmpty.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }

    override fun showError(message: String, connecContent: String?, isShowVideoCameraBtn: Boolean?) {
        if (connecContent != null) {
            contentContainer.setWarningConnectMessage(connecContent)
        }
        contentContainer.showError(message)
        nsvEmpty.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }

    override fun showNetWorkError(message: String, connecContent: String?, isShowVideoCameraBtn: Boolean?) {
        // Retry reloads with loadDataFlow(false), whereas the first visible load passes true.
        contentContainer.setWarningClickListener {
            nearbyPresenter.loadDataFlow(false)
        }
        contentContainer.showNetworkError(message)
        nsvEmpty.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }

    override fun showEmptyView() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.user_profile_no_data_desc))
        contentContainer.showEmpty()

        nsvEmpty.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }

    fun getPageKey(): String {
        return nearbyPresenter.getPageName()
    }

    fun isPromptEnabled(): Boolean = false

    fun setPlayDataSource(playDataSource: String) {
    }

    /**
     * Only the becoming-visible case is handled. After 50 ms it may ask for location on the nearby
     * tab, then loads when nothing has loaded yet, or when the list is empty and the network is
     * connected.
     */
    override fun onVisibleChanged(isUserVisible: Boolean) {
        if (isUserVisible) {
            reloadPending = false
            if (!mLazyloaded) {
                contentContainer.showLoading()
            }
            recyclerView.postDelayed({
                if (nearbyPresenter.isNearbyTab && !LocationPermissionUtils.hasLocationPermission(context)) {
                    requestLocationPermission(force = false)
                }
                // 是否是第一次加载数据，如果是第一次加载那么需要在可以变更后进行数据的加载
                if (!mLazyloaded ||
                        CollectionUtils.isEmpty(adapter.dataList) && NetworkUtils.isConnected(context)) {
                    // Checked again inside the delayed block because visibility can change during
                    // the 50 ms wait.
                    if (userVisibleHint) {
                        mLazyloaded = true
                        nearbyPresenter.loadDataFlow(true)
                    }
                }
            }, 50)

        }
    }

    /**
     * The isConnected argument is not read. With location on and granted on the nearby tab the
     * guide header is removed, and a missing permission triggers an unforced request.
     */
    fun onNetworkChanged(isConnected: Boolean) {
        if (LocationPermissionUtils.isLocationEnabled(context) && LocationPermissionUtils.hasLocationPermission(context)
                && nearbyPresenter.isNearbyTab) {
            removeHeaderItem()
        }
        if (nearbyPresenter.isNearbyTab && !LocationPermissionUtils.hasLocationPermission(context)) requestLocationPermission(force = false)
    }

    fun setReloadPending(reloadPending: Boolean) {
        this.reloadPending = reloadPending
    }

    override fun hideProgress() {
        super.hideProgress()
        // An ExposeEvent is posted on the RxBus each time progress is hidden.
        RxBus.getInstance().post(ExposeEvent())
    }

    private fun removeHeaderItem() {
        // Removal is notified at position 0, relying on appendItems having inserted the header
        // first.
        if (adapter.dataList.contains(headerItem)) {
            adapter.dataList.remove(headerItem)
            adapter.notifyItemRemoved(0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_LOCATION || requestCode == REQUEST_CODE_LOCATION_FORCE) {
            requestingLocation = false
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdate()
            } else {
                //判断权限禁止且不再询问
                if (System.currentTimeMillis() - lastPermissionRequestTime < 500) {
                    if (requestCode == REQUEST_CODE_LOCATION_FORCE) {
                        ScreenUtils2.openAppSettings(context) //跳转权限设置页
                    }
                } else {
                    locationRequested = true
                    requestLocationUpdate()
                }
            }
        }
    }

    private fun requestLocationUpdate() {}

    private fun requestLocationPermission(force: Boolean) {
        // force only bypasses locationRequested; a pending reload or an outstanding dialog still
        // blocks the request. Coarse and fine location are asked for together.
        if (!reloadPending && !requestingLocation && (!locationRequested || force)) {
            locationRequested = true
            requestingLocation = true
            lastPermissionRequestTime = System.currentTimeMillis()
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), if (force) REQUEST_CODE_LOCATION_FORCE else REQUEST_CODE_LOCATION)
        }
    }

    /**
     * Lazily built, so the presenter values passed in are those at first access; later changes to
     * the presenter's page or source are not picked up by this helper.
     */
    private val musicAudioInteraction: MusicCardPresenter<TrendTweetMusicAudioViewModel> by lazy {
        MusicCardPresenter<TrendTweetMusicAudioViewModel>(nearbyPresenter.getPageName(),
                nearbyPresenter.getSourceName(),
                nearbyPresenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().api(),
                fragmentManager)
    }

    private val musicVideoInteraction: MusicCardPresenter<TrendTweetMusicVideoViewModel> by lazy {
        MusicCardPresenter<TrendTweetMusicVideoViewModel>(nearbyPresenter.getPageName(),
                nearbyPresenter.getSourceName(),
                nearbyPresenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().api(),
                fragmentManager)
    }

    private val videoInteraction: TweetVideoHandler by lazy {
        TweetVideoHandler(nearbyPresenter.getPageName(),
                nearbyPresenter.getSourceName(),
                nearbyPresenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().api(),
                fragmentManager)
    }

    private val imageInteraction: TweetCardPresenter by lazy {
        TweetCardPresenter(nearbyPresenter.getPageName(),
                nearbyPresenter.getSourceName(),
                nearbyPresenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().api(),
                fragmentManager)
    }

    private val publishInteraction: TrendLogParams by lazy {
        TrendLogParams(nearbyPresenter.getPageName(), nearbyPresenter.getSourceName())
    }

    private val sinSubpageInteraction: SubpageFplAdapter.SubpageFplInteraction by lazy {
        object : SubpageFplAdapter.SubpageFplInteraction {
            /**
             * Reports card data with this page and source name; the map is copied to a mutable one
             * before being handed on.
             */
            override fun onTrack(param: Map<String, Any?>) {
                TrendLogger.reportCardDataSource(param.toMutableMap(), nearbyPresenter.getPageName(), nearbyPresenter.getSourceName())
            }

            override fun onItemClicked(flp: FLPInfo, param: Map<String, Any?>) {
                // Opens the card's action through the router on the current activity, then logs a
                // "card" click with the given params.
                UrlRouter.openUrl(StateManager.getInstance().currentActivity, flp.action)
                EventLogger.getInstance().click(nearbyPresenter.getPageName(), "card", nearbyPresenter.getSourceName(), param)
            }

        }
    }

    override fun onStopCapture(): BindingAdapter {
        // Wires the lazy helpers, the FLP interaction and a location-guide listener into the list
        // adapter.
        return TrendTweetAdapter(
                getLiveRecommendImplInternal(),
                getPymkImpl(),
                videoInteraction,
                imageInteraction,
                publishInteraction,
                object : LocationGuideBinder.LocationGuideListener {
                    override fun onSettingClick(view: View) {
                        // Clicks that RequestThrottle rejects are ignored.
                        if (RequestThrottle.throttle()) return
                        // A view tag of true marks the settings variant of the guide, which just
                        // removes the header; otherwise a forced permission request is made.
                        val isFromSetting = view.tag == true
                        if (isFromSetting) {
                            removeHeaderItem()
                        } else {
                            requestLocationPermission(force = true)
                        }
                    }
                },
                sinSubpageInteraction,
                getPresentGroup()
        )
    }

    override fun getLayoutResId(): Int = R.layout.fragment_sing_subpage_new

    fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private val nsvEmpty: View by bindView(R.id.nsv_empty)

    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.trend_refresh)

    private fun getLiveRecommendImplInternal() = musicAudioInteraction

    private fun getPymkImpl() = musicVideoInteraction

    override fun getPageName(): String {
        // Keys other than "recommend" and "nearby", or a null tab, give an empty page name, which
        // then becomes the helpers' page tag.
        return when (nearbyPresenter.trendTab?.key) {
            "recommend" -> "sing_recommend"
            "nearby" -> "sing_nearby"
            else -> ""
        }
    }

    companion object {

        fun newInstance(): SingSubpageFragment {
            val fragment = SingSubpageFragment()
            return fragment
        }
    }
}
