/*
 * Shows the live hall: it loads the hall config, builds one pager tab per category, and guards the
 * start-live button. When the fragment becomes visible with no config yet, the cached config is
 * read first and rendered if present, and then a network request replaces it, renders it again and
 * saves it back to the cache. indexConfig is the state these paths share: it decides whether
 * errors are shown and whether going live is allowed. Login events and the retry button issue new
 * requests, and switch-tab bus events move the pager.
 */
package com.lorrenia.livelib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.livelib.LiveNavigator
import com.lorrenia.livelib.R
import com.lorrenia.livelib.adapter.HallPagerAdapter
import com.lorrenia.livelib.bean.LiveIndexConfigResponse
import com.lorrenia.livelib.event.LiveHomeSwitchTabEvent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.general.view.NoScrollViewPager
import com.lorrenia.quasato.live.model.LiveCategory
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LiveHallHomeFragment : BaseFragment3() {

    /**
     * Bound by ButterKnife in onCreateView, so reading these fields before binding throws.
     */
    @BindView(R.id.content_container)
    lateinit var mContentContainer: ContentContainer

    @BindView(R.id.live_hall_viewpager)
    lateinit var mViewPager: NoScrollViewPager

    @BindView(R.id.ic_live_start_live)
    lateinit var mStartLiveView: View

    @BindView(R.id.live_hall_tab_layout)
    lateinit var mTabLayout: SlidingTabLayout

    /**
     * Null until setupPager runs; the switch-tab handler treats a null adapter as zero tabs.
     */
    private var adapter: HallPagerAdapter? = null
    /**
     * Last config from the cache or the network. While it is null, request errors replace the
     * content and the start-live check shows its dialog.
     */
    private var indexConfig: LiveIndexConfigResponse? = null

    override fun getCurrentPageName(): String {
        return "live_hall"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are bound only when the layout is inflated on this path.
        activity ?: return super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_live_hall_home, container, false)
        ButterKnife.bind(this, root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTabLayout.setSnapOnTabClick(true)
        mTabLayout.setOnTabSelectListener(TabSelectListener())
        bindEvents()
        // Checks run in order: a valid context, then network access, then guest status. A guest
        // gets only a login prompt; a logged-in user goes on to the entrance check.
        mStartLiveView.setOnClickListener {
            if (!ActivityHelper.isContextValid(context)) {
                return@setOnClickListener
            }
            if (!NetworkUtil.isNetworkAvailable(context)) {
                showToastResId(R.string.Report_Failure_tips)
                return@setOnClickListener
            }
            if (UserManager.isGuest()) {
                LoginStatusHelper(context).requireLogin(true, UserLoginConfig.defaultTip).subscribe(EmptyObserver())
            } else {
                checkAndGoLive()
            }
        }
    }

    private fun checkAndGoLive() {
        if (!ActivityHelper.isContextValid(context)) {
            return
        }
        // Going live needs showEntrance to be exactly 1. A null config, a null entranceInfo or any
        // other value, such as 0, shows a dialog instead.
        val isEnableLive = indexConfig?.entranceInfo?.showEntrance
        // The dialog uses the server message when present, otherwise the network-timeout text.
        if (isEnableLive == null || isEnableLive != 1) {
            //show
            val builder = MaterialDialog.Builder(context!!)
                .content(indexConfig?.entranceInfo?.message ?: ResourceUtils.getString(R.string.net_work_timeout))
                .positiveText(ResourceUtils.getString(R.string.txt_confirm))
                .autoDismiss(true)
                .cancelable(false)
                .onPositive(NoOpDialogListener)
            // Context is checked again right before showing, since the dialog needs a live
            // context.
            if (ActivityHelper.isContextValid(context)) {
                builder.show()
            }
        } else {
            LiveNavigator.startLive(context)
            logClick("golive")
        }
    }

    /**
     * When shown, logs, binds retry and loads the config. When hidden, only the current page's
     * fragment is told, and it gets false.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            logPopularLive()
            bindWarningClick()
            ensureData()
            loadCachedIndexConfig()
        } else {
            adapter?.getFragment(mViewPager.getCurrentItem())?.onVisibilityChanged(visible)
        }
    }

    private fun ensureData() {

    }

    private fun bindWarningClick() {
        // The retry button on the error screens shows the loading state and asks the network
        // again.
        mContentContainer.setWarningClickListener { v ->
            showLoading()
            requestLiveIndexConfig()
        }
    }

    /**
     * Each render builds a new adapter that replaces the old one. Offscreen limit 2 keeps two
     * pages alive on each side of the current one.
     */
    private fun setupPager(categoryList: List<LiveCategory>) {
        mViewPager.setOffscreenPageLimit(2)
        mViewPager.setScroll(true)

        adapter = HallPagerAdapter(childFragmentManager, source, categoryList)
        mViewPager.setAdapter(adapter)

        // The start-live button appears only once categories have been rendered.
        mStartLiveView.visibility = View.VISIBLE
        // Attached after the adapter is set so the tabs are built from its pages.
        mTabLayout.setViewPager(mViewPager)
    }

    private fun bindEvents() {
        // A login fetches the config again, so entrance info can follow the new user.
        addDisposable(UserManager.loginEvents().subscribe { requestLiveIndexConfig() })

        addDisposable(
            RxBus.getInstance().toObservable(LiveHomeSwitchTabEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LiveHomeSwitchTabEvent> { event ->
                    val count = adapter?.getCount() ?: 0
                    // Out-of-range indices are dropped. With 3 tabs, index 3 is ignored, and
                    // before any adapter exists every event is ignored.
                    if (event.index >= count) return@Consumer
                    mViewPager.setCurrentItem(event.index)
                }))
    }

    private fun loadCachedIndexConfig() {

        // The cache is read only while no config is held. Otherwise the held config is rendered
        // again only if the pager has no adapter yet.
        if (indexConfig == null) {
            RxCache.readCacheSafe<LiveIndexConfigResponse>(LIVE_HALL_HOME_DATA_CACHE, LiveIndexConfigToken().type)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : BaseObserver<LiveIndexConfigResponse>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    // A cached value stored by onSuccess is rendered at once; with none, loading
                    // is shown. In both cases a network request follows, so the cache fills the
                    // first screen and the network refreshes it.
                    override fun onComplete() {
                        if (indexConfig != null) {
                            indexConfig?.let { config ->
                                Logger2.debug(logTag, "loadCacheData : $config")
                                renderIndexConfig(config)
                            }
                        } else {
                            showLoading()
                        }
                        requestLiveIndexConfig()
                    }

                    override fun onError(e: Throwable) {

                    }

                    // Only stores the value; rendering waits for onComplete.
                    override fun onSuccess(t: LiveIndexConfigResponse) {
                        indexConfig = t
                    }

                })
        } else if (mViewPager.getAdapter() == null) indexConfig?.let { renderIndexConfig(it) }
    }

    /**
     * Null data is ignored. Valid data becomes indexConfig, is rendered and is saved under the
     * same cache key that loadCachedIndexConfig reads.
     */
    private fun requestLiveIndexConfig() {
        val apiSubscriber = object : ApiSubscriber<LiveIndexConfigResponse>() {
            override fun onData(data: LiveIndexConfigResponse?) {
                data ?: return
                Logger2.debug(logTag, "loadData : $data")
                indexConfig = data
                renderIndexConfig(data)
                // Save failures are ignored; the next cache read just finds older data or none.
                CacheStore.getInstance().saveAsync(LIVE_HALL_HOME_DATA_CACHE, data).subscribeIgnoringErrors()
            }

            override fun onFinish() {

            }

            override fun showError(errorCode: Int, message: String) {
                // If a config is already on screen, from the cache or an earlier load, a failed
                // refresh leaves it in place without an error screen.
                if (indexConfig == null) showApiError(errorCode)

            }

            override fun onNetworkError() {
                if (indexConfig == null) showNetworkError()
            }
        }

        LiveApiRepository.getLiveIndexConfig(apiSubscriber)
        addDisposable(apiSubscriber.getDisposable())
    }

    private fun showNetworkError() {
        // Both error screens label the warning button "reload", which is wired by
        // bindWarningClick.
        mContentContainer.showNetworkError(ResourceUtils.getString(R.string.party_feed_network_error))
        mContentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload))
    }

    private fun showApiError(error: Int) {
        mContentContainer.showApiError(ResourceUtils.getString(R.string.party_feed_api_error))
        mContentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload))
    }

    private fun showLoading() {
        mContentContainer.showLoading()
    }

    private fun renderIndexConfig(data: LiveIndexConfigResponse) {
        mContentContainer.showContent()
        // The config must carry a categoryList; the !! assertion throws if it is null.
        setupPager(data.categoryList!!)
    }

    private fun logPopularLive() {
        val hashMap = HashMap<String, Any>()
        // The current network type is attached to the popular-live show event.
        val networkType = NetworkUtil.getNetworkType(App.INSTANCE)
        hashMap["network"] = networkType

        EventLogger.getInstance().logShow("popular_live", "live_module", source, hashMap)
    }

    private fun logClick(action: String) {
        EventLogger.getInstance().logClick("live", "other", action, null)
    }

    internal class TabSelectListener : OnTabSelectListener {
        /**
         * Logs one page view for every tab selection, whatever its position; reselecting is not
         * logged.
         */
        override fun onTabSelect(position: Int) {
            EventLogger.getInstance().logPageView("live", null)
        }

        override fun onTabReselect(position: Int) {
        }
    }

    private object NoOpDialogListener : MaterialDialog.SingleButtonCallback {
        /**
         * Nothing extra happens on confirm; autoDismiss closes the dialog.
         */
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {}
    }

    /**
     * The subclass keeps the generic type so the cached JSON can be read back as
     * LiveIndexConfigResponse.
     */
    private class LiveIndexConfigToken : TypeToken<LiveIndexConfigResponse>()

    companion object {
        /**
         * Same key for reading and writing the cached hall config.
         */
        private const val LIVE_HALL_HOME_DATA_CACHE = "live_hall_home_data_cache"
    }

}
