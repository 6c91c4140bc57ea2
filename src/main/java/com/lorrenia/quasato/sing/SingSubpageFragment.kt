/*
 * Shows one tab of the sing screen as a scrolling list of recordings, songs and native ad items,
 * and turns taps on those items into playback, recording or navigation actions. The tab list and
 * selected position arrive through updateTabs or saved state; they decide the log page name, the
 * layout and the presenter's tab. A lazily created SingSubpagePresenter loads the data and calls
 * back into the ListView methods (showItems, showEmpty, showError, hideLoading), which swap
 * between the list, the no-data view and the error view. Event-bus events and idle scrolling
 * rebind rows, so play state and unlock flags stay current.
 */
package com.lorrenia.quasato.sing

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.getSafe
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.FollowEvent2
import com.lorrenia.quasato.event.TitleEvent
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.collab.ListContract
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.EmptyHolderTwo
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.sing.subpage.BaseItemAdapter
import com.lorrenia.quasato.sing.subpage.NativeAdItemBinder
import com.lorrenia.quasato.sing.subpage.SingSubpageAdapter
import com.lorrenia.quasato.sing.subpage.SubpageSongAdapter
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class SingSubpageFragment : BaseFragment3(), View.OnClickListener, LogSource,
        ListContract.ListView<Any>, BaseItemAdapter.ItemActionListener, NativeAdItemBinder.NativeAdItemListener {

    /**
     * Holds every tab of the parent screen; only the entry at tabPosition belongs to this
     * fragment. It stays null until applyTabs runs.
     */
    private var tabs: CopyOnWriteArrayList<TabBean>? = null
    /**
     * Stays -1 until a position is applied; onLazyLoad and lowerCaseTabKey check for it before
     * indexing tabs.
     */
    private var tabPosition: Int = -1
    /**
     * Log page and source name. It is the raw key for the "collab" and "my_songs" tabs and
     * "library:"-prefixed for all others.
     */
    private var tabKey: String? = null
    private var emptyView: View? = null
    private var noDataView: View? = null
    private var refreshView: View? = null
    private var messageView: TextView? = null
    private var iconEmptyView: View? = null
    private var subEmptyView: View? = null
    private var errorImage: ImageView? = null
    private var recyclerView: TypeRecyclerView? = null
    private var presenter: ListContract.ListPresenter? = null
    /**
     * When not empty, tapping a recording attaches it to the player's trend log, and opening song
     * detail passes it along.
     */
    private var playDatasource: String = ""
    private val adapter = MultiTypeAdapter()
    /**
     * The last list handed to showItems. The empty and error logic reads it, and click handlers
     * use it to find an item's index.
     */
    private var datas: List<Any>? = null
    /**
     * Shared with the presenter and given the RecyclerView in onViewCreated.
     */
    private val mNativeAdPager by lazy { NativeAdInserter() }

    companion object {
        fun newInstance(): SingSubpageFragment {
            val args = Bundle()
            val fragment = SingSubpageFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Reaches the presenter through a WeakReference, so the list's listener does not keep the
         * presenter alive. Once the presenter is collected, both callbacks do nothing.
         */
        class WeakPresenterLoadingListener(presenter: ListContract.ListPresenter) : TypeRecyclerView.LoadingListener {
            private var presenterRef: WeakReference<ListContract.ListPresenter>? = WeakReference(presenter)

            override fun onRefresh() {
                getPresenter()?.loadMore()
            }

            override fun onLoadMore() {
                getPresenter()?.refresh()
            }

            fun getPresenter(): ListContract.ListPresenter? {
                return presenterRef?.get()
            }
        }
    }

    /**
     * Hands the base fragment the same lazily created presenter that every other method uses.
     */
    override fun getBasePresenter(): BasePresenter = presenter()

    override fun getSourceName(): String {
        return getPageName()
    }

    override fun getPageName(): String = tabKey ?: ""

    /**
     * Creates the presenter on first call and reuses it afterwards. The cast holds because only
     * this method assigns the field.
     */
    fun presenter(): SingSubpagePresenter {
        presenter = presenter ?: SingSubpagePresenter(this, mNativeAdPager)
        return presenter as SingSubpagePresenter
    }

    /**
     * Tabs set through updateTabs before onCreate take priority. Saved state is read only when no
     * tabs or position are held in memory. For example, after process death tabs is null and
     * tabPosition is -1, so both come back from the "tabs" and "pos" keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var newTabs: CopyOnWriteArrayList<TabBean>? = tabs
        if (newTabs == null) {
            newTabs = savedInstanceState?.getParcelableArrayList<TabBean>("tabs")?.let { CopyOnWriteArrayList(it) }
        }
        var pos = tabPosition
        if (pos == -1) {
            pos = savedInstanceState?.getInt("pos") ?: -1
        }
        applyTabs(newTabs, pos)
    }

    fun updateTabs(tabs: CopyOnWriteArrayList<TabBean>?, pos: Int) {
        applyTabs(tabs, pos)
    }

    /**
     * Nothing changes when the same tab list (compared by equals) and position are applied again.
     * Otherwise it recomputes tabKey, for example key "hot" gives "library:hot", and points the
     * presenter at the new tab.
     */
    private fun applyTabs(tabs: CopyOnWriteArrayList<TabBean>?, pos: Int) {
        if (this.tabs == tabs && this.tabPosition == pos) {
            return
        }
        this.tabs = tabs
        this.tabPosition = pos
        val key = this.tabs?.get(pos)?.key
        // 除collab和my_songs外的tab都加上library:前缀
        tabKey = when (key) {
            "collab", "my_songs" -> key
            else -> "library:$key"
        }
        presenter().tab = tabs?.get(pos)
        isLoaded = true
    }

    fun setPlayDatasource(playDatasource: String) {
        this.playDatasource = playDatasource
    }

    /**
     * The "collab" and "my_songs" tabs use a separate layout. Both layouts must contain the view
     * ids that onViewCreated looks up, or those fields stay null.
     */
    private val inflateLayout: Int
        get() {
            return if (this.tabs?.get(tabPosition)?.key == "collab" || this.tabs?.get(tabPosition)?.key == "my_songs") {
                R.layout.fragment_sing_collab_msong
            } else {
                R.layout.fragment_sing_subpage
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(inflateLayout, container, false)
    }

    /**
     * Runs after applyTabs, because the page and source names passed to SubpageSongAdapter are
     * read from tabKey here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<View>(R.id.rcc_list) as TypeRecyclerView
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
            // Passes 15 as the load-more threshold to TypeRecyclerView.
            it.setLoadMoreBesideNum(15)
            it.setLoadingListener(WeakPresenterLoadingListener(presenter()))


            // Each item class gets its own binder, so a single list can mix ads, recordings and
            // songs. Every binder reports clicks back to this fragment.
            adapter.register(NativeAdBean::class.java, NativeAdItemBinder(context!!, this))
            adapter.register(Recordings::class.java, SingSubpageAdapter(context!!, this))
            adapter.register(SongBean::class.java, SubpageSongAdapter(context!!, this, getPageName(), getSourceName()))
            it.setAdapter(adapter)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Waiting for idle means exposure tracking runs once per scroll instead of on
                    // every frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        trackVisibleItems()
                    }
                }
            })
            // The ad inserter needs the list so it can place native ad items into it.
            mNativeAdPager.setRecyclerView(it)
        }
        emptyView = view.findViewById<View>(R.id.lyt_empty)

        noDataView = view.findViewById<View>(R.id.lyt_empty_no_data)

        val refreshLayout = view.findViewById<View>(R.id.ll_nodata_refresh)
        refreshView = refreshLayout
        messageView = view.findViewById<TextView>(R.id.tv_message_2)
        iconEmptyView = view.findViewById<View>(R.id.icon_empty)
        subEmptyView = view.findViewById<View>(R.id.lyt_sub_empty)
        errorImage = view.findViewById<ImageView>(R.id.iv_loading_error)
        // The refresh area is the only view that uses this fragment's OnClickListener, which is
        // why onClick handles just that id.
        refreshLayout?.setOnClickListener(this)
        bindEvents()
    }

    /**
     * Each subscription switches to the main thread before touching the adapter, and each is
     * registered through addDisposable. Recording, play and holder events only redraw the list.
     */
    private fun bindEvents() {
        addDisposable(RxBus.getInstance().toObservable(RecordingRef::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<RecordingRef> {
                    adapter.notifyDataSetChanged()
                }))

        addDisposable(RxBus.getInstance().toObservable(PlayPair::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<PlayPair> {
                    try {
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }))
        addDisposable(RxBus.getInstance().toObservable(EmptyHolderTwo::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<EmptyHolderTwo> {
                    try {
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }))
        // Finds each SongBean whose id matches the event label, marks it with
        // isUnlockVipSongPlayad and redraws the list, once for each match.
        addDisposable(RxBus.getInstance().toObservable(TitleEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<TitleEvent> { event ->
                    try {
                         adapter.getItems()?.let { items ->
                             items.forEach {
                                 if (it is SongBean && it.id == event.label) {
                                     it.isUnlockVipSongPlayad = true
                                     adapter.notifyDataSetChanged()
                                 }
                             }
                         }
                    } catch (e: Exception) {
                    }
                }))
    }

    /**
     * Does nothing, because the presenter is created lazily by presenter() and not injected
     * through this call.
     */
    override fun setPresenter(presenter: ListContract.ListPresenter) {
    }

    /**
     * The list is copied into an ArrayList because Bundle.putParcelableArrayList requires an
     * ArrayList. onCreate reads it back under the same keys.
     */
    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        state.putParcelableArrayList("tabs", tabs?.let { ArrayList<TabBean>(it) })
        state.putInt("pos", tabPosition)
    }

    override fun onResume() {
        super.onResume()
        // Gives the presenter a chance to re-check for empty data each time the tab comes back to
        // the foreground.
        presenter().checkEmpty()
    }

    /**
     * Detaching the loading listener stops the list from calling the presenter after the view is
     * gone.
     */
    override fun onDestroyView() {
        presenter().onDestroy()
        recyclerView?.setLoadingListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter().refreshAds()
        super.onDestroy()
    }

    /**
     * Loading stops before the view switch. An empty list goes through updateEmptyState; a
     * non-empty one shows the list. Pull-to-refresh is turned off once data arrives, except on the
     * "my_songs" tab.
     */
    override fun showItems(datas: List<Any>) {
        this.datas = datas
        val items = datas
        recyclerView?.setIsNeedLoading(false)
        if (items.isNullOrEmpty()) {
            updateEmptyState()
        } else {
            noDataView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
        adapter.setItems(datas)
        adapter.notifyDataSetChanged()
        if (datas.isNotEmpty()) {
            if (tabs?.get(tabPosition)?.key != "my_songs") {
                recyclerView?.setPullRefreshEnabled(false)
            }
        }
        // Posting waits until the new rows are laid out, so the visible range is correct when
        // tracking runs.
        recyclerView?.post { trackVisibleItems() }
        // Posts FollowEvent2 on the bus 1500 ms after items are shown.
        ThreadUtils.getMainHandler().postDelayed({ RxBus.getInstance().post(FollowEvent2()) }, 1500L)
    }

    override fun appendItems(list: List<Any>?) {
    }

    fun getPageTitle(): String? {
        return presenter().tab?.name
    }

    /**
     * Here "empty" means nothing is loaded yet. The list stays visible and schedules an automatic
     * refresh rather than showing the no-data view.
     */
    override fun showEmpty() {
        noDataView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        recyclerView?.setIsNeedLoading(true)
        recyclerView?.scheduleAutoRefresh()
    }

    override fun showLoading() {
        recyclerView?.stopRefreshing()
    }

    /**
     * With no data and no network, control goes to hideLoading, which shows the network-error
     * state. With no data but a working network, the no-data view is shown.
     */
    private fun updateEmptyState() {
        if (datas?.isNotEmpty() ?: false) {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
            return
        }
        if (!NetworkUtil.isNetworkSupported(context)) {
            hideLoading()
            return
        }
        recyclerView?.visibility = View.GONE
        noDataView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    override fun setRefreshing3(isRefresh: Boolean) {
        recyclerView?.resetFooter()
    }

    override fun showError(errMsg: String) {
        showErrorState()
    }

    override fun hideLoading() {
        showErrorState(true)
    }

    /**
     * When there is no data, the error view replaces the list. isNetError picks between the
     * no-signal text and icon and the generic no-content text and icon. When data exists, the list
     * stays and both placeholder views are hidden.
     */
    private fun showErrorState(isNetError: Boolean? = false) {
        recyclerView?.setIsNeedLoading(false)
        if (datas.isNullOrEmpty()) {
            recyclerView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            messageView?.visibility = View.VISIBLE
            messageView?.text = if (isNetError == true) com.lorrenia.framework.utils.ResourceUtils.getString(R.string.network_error) else com.lorrenia.framework.utils.ResourceUtils.getString(R.string.trend_no_content_tips)
            errorImage?.setImageResource(if (isNetError == true) R.drawable.iv_no_signal else R.drawable.common_icon_api_error)
            val view = emptyView
            if (view != null && isAdded) {
                //view  位于首个Item的位置，使其高度随着屏幕大小。
                val URLLocation = IntArray(2)
                view.getLocationOnScreen(URLLocation)
                val layoutParams = view.layoutParams
                // The error view fills from its top edge down to the screen bottom, less a margin.
                // For example, a 2000 px screen, a top at y=400 and a 150 px margin give a height
                // of 1450.
                layoutParams.height = ScreenUtils2.getScreenHeight() - URLLocation[1] - resources.getDimensionPixelSize(R.dimen.margin_normal_50)
            }
        } else {
            recyclerView?.visibility = View.VISIBLE
            noDataView?.visibility = View.GONE
            emptyView?.visibility = View.GONE
        }


    }

    override fun onClick(view: View) {
        when (view.id) {
            // Without a network, tapping retry only shows the network error and does not reach the
            // presenter.
            R.id.ll_nodata_refresh -> if (NetworkUtil.isNetworkSupported(context)){
                presenter().loadMore()
            } else {
                ScreenUtils2.showNetworkError(context)
            }
        }
    }

    override fun <T : BaseItemAdapter<*, *>, E : Parcelable> onItemClick(view: View, type: Class<T>, item: E?) {
        item?.let {
            // Index in the shown list, used for logging and player context. indexOf returns -1
            // when the item is not in datas.
            val position = datas?.indexOf(item) ?: 0
            // The adapter class tells which binder raised the click. The view id then chooses
            // between singing, playing and opening detail.
            if (type == SingSubpageAdapter::class.java) {
                val recordings = it as Recordings
                if (view.id == R.id.btn_sing) {
                    RecorderFacade.initRecorderPage(getPageName(), getSourceName(), position)
                    CollabJoiner.join(context, recordings, position, this)
                    EventLogger.getInstance().logEvent(getPageName(), "enter_recording", getSourceName(), mapOf(
                        "song_id" to recordings.song.id,
                        "index" to position,
                        "form" to "join"
                    ))
                } else {
                    // The player context carries page, source and index. The trend log is attached
                    // only when a play datasource was set.
                    val extras = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getPageName(), getSourceName(), position))
                    if (playDatasource.isNotEmpty()) {
                        extras.trendLog = TweetTrendLogBean(playDatasource, "-1", "-1", "", "")
                    }
                    PlayerFacade.playRecording(recordings, extras, getSourceName())
                }
            } else if (type == SubpageSongAdapter::class.java) {
                val bean = it as SongBean
                val map = mutableMapOf<String, Any?>(
                    "song_id" to bean.id,
                    "index" to position,
                    "form" to "sing"
                )
                // Copies the item's rInfo-based bypass fields into the shared log map that the
                // sing and detail branches send.
                LogBypassBean(bean.rInfo, getPageName(), position.toString()).fillMap(map)
                if (view.id == R.id.btn_sing) {
                    RecorderFacade.initRecorderPage(getPageName(), getSourceName(), position)
                    // Wraps the song in a bare Recordings so it can go through the same join flow
                    // as the recording branch, with -1 passed as the numeric argument.
                    val recordings = Recordings().apply {
                        song = bean
                        rInfo = bean.rInfo
                    }
                    CollabJoiner.join(context, recordings, -1L, position, this, null, null, false, false,
                            LogBypassBean(bean.rInfo, getPageName(), position.toString()))
                    EventLogger.getInstance().logEvent(getPageName(), "sing_button", getSourceName(), map)
                } else if (view.id == R.id.iv_play_state) {
                    // Uses only the first ranked recording. Tapping pauses it when it is the
                    // current record and the player is playing or idle; otherwise it starts
                    // deferred playback. The chosen action is logged as "pause" or "play".
                    bean.rankList?.get(0)?.let {
                        val state = if ((PlayerController.get().isPlaying || PlayerController.get().isIdle)
                                && PlayerFacade.getCurrentRecord()?.matchesRecordingId(it.recording.id) ?: false) {
                            PlayerController.get().pause()
                            "pause"
                        } else {
                            val extras = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getPageName(), getSourceName(), position))
                            extras.trendLog = TweetTrendLogBean(ResourceUtils.formatString(R.string.sing_play_cover, lowerCaseTabKey()), position.toString(), it.recording?.grade, bean.rInfo, "")
                            it.rInfo = bean.rInfo
                            PlayerFacade.playRecordingDeferred(it, extras, getSourceName())
                            "play"
                        }
                        val params = CollectionUtils.buildMap("song_id", bean.id,
                                "index", position,
                                "action", state,
                                "recording_id", it.recording.id
                        )
                        bean.putRecommendFlags(params)
                        EventLogger.getInstance().logEvent(getPageName(), "sing_recommend_click", getSourceName(), params)
                        adapter.notifyDataSetChanged()
                    }
                } else if (view.id == R.id.ll_following_sing) {
                    // The friend-recording link opens only when a recommended recording id exists,
                    // through a deeplink tagged with the lowercased tab key.
                    if (!bean.recommendRecordingId.isNullOrEmpty()) {
                        val params = CollectionUtils.buildMap(
                                "song_id", bean.id,
                                "index", position,
                                "recording_id", bean.recommendRecordingId
                        )
                        bean.putRecommendFlags(params)
                        EventLogger.getInstance().logEvent(getPageName(), "sing_friend_click", getSourceName(), params)
                        val deeplink = DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(bean.recommendRecordingId)
                        UrlRouter.openUrl(context, ChartIntentParser.parse(deeplink, ResourceUtils.formatString(R.string.sing_play_friend, lowerCaseTabKey())))
                    }
                } else {
                    EventLogger.getInstance().logEvent(getPageName(), "song_detail", getSourceName(), map)
                    ProfileNavigator.openSongDetail(context, bean.title, bean.id, log = this, sourcePlayList = playDatasource)
                }
                // Every song-item click uploads the pending logs.
                LogManager.uploadLog()
            }
        }
    }

    /**
     * Adds 0/1 flags telling whether the song has ranked recordings and whether it has a
     * recommendation description.
     */
    private fun SongBean.putRecommendFlags(map: MutableMap<String, Any?>) {
        if (this.rankList.isNullOrEmpty()) {
            map["recommend_recording"] = 0
        } else {
            map["recommend_recording"] = 1
        }

        if (this.recommenDesc.isNullOrEmpty()) {
            map["friend_recording"] = 0
        } else {
            map["friend_recording"] = 1
        }
    }

    /**
     * Returns an empty string when no tab is selected, so the formatted play labels still have an
     * argument.
     */
    private fun lowerCaseTabKey(): String? {
        return if (tabPosition > -1 && !tabs.isNullOrEmpty()) {
            tabs?.get(tabPosition)?.key?.lowercase()
        } else ""
    }

    /**
     * Rebinds each visible row that has both a view holder and an item, so the binders can refresh
     * their state and logging, then uploads the logs. It stops when nothing is laid out and a
     * position is negative.
     */
    private fun trackVisibleItems() {
        recyclerView?.run {
            val layoutManager = this.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = Math.min(layoutManager.findLastVisibleItemPosition(), this@SingSubpageFragment.adapter.itemCount)
                if (first < 0 || last < 0) return@run
                for (i in first..last) {
                    val item = this@SingSubpageFragment.adapter.getItems()?.getSafe(i)
                    val viewHolder = this.findViewHolderForAdapterPosition(i)
                    if (viewHolder != null && item != null) {
                        this@SingSubpageFragment.adapter.bindViewHolder(viewHolder, i)
                    }
                }
                LogManager.uploadLog()
            }
        }
    }

    /**
     * On the first lazy load, data is fetched right away only for the "my_songs" tab; a refresh
     * always loads. Ads are requested only on non-refresh loads.
     */
    override fun onLazyLoad(isRefresh: Boolean) {
        super.onLazyLoad(isRefresh)
        if (!isRefresh) {
            val size = tabs?.size ?: 0
            if (tabPosition >= 0 && size > tabPosition && tabs?.get(tabPosition)?.key == "my_songs") {
                presenter().loadMore()
            }

        } else {
            presenter().loadMore()
        }
        if (!isRefresh) {
            presenter().showAds()
        }
    }
}
