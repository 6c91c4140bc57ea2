/*
 * Shows one tab of the sing page as a scrolling list of native ads, recordings and songs, and acts
 * as the view half of a list contract whose presenter is a SingSubpagePresenter created lazily
 * with a shared NativeAdInserter. The tab list and index arrive through setTabs or are restored
 * from saved state in onCreate. updateTab turns them into the page name used in every log call and
 * hands the tab to the presenter. The presenter drives the screen through showItems, showEmpty,
 * showLoading, showError and hideLoading, which switch between the list, a no-data view and an
 * error view. RxBus events rebind the list or reload the current tab, and item clicks are routed
 * by binder class and view id to recording, playback, deep-link or song-detail actions, with event
 * logging on most branches.
 */
package com.lorrenia.quasato.sing.subpage2

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.event.ExposeEvent
import com.lorrenia.quasato.event.FollowEvent2
import com.lorrenia.quasato.event.TitleEvent
import com.lorrenia.quasato.event.ToggleEvent
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.collab.ListContract
import com.lorrenia.quasato.general.utils.GradeFormatter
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
import com.lorrenia.quasato.sing.SingSubpagePresenter
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.sing.subpage.BaseItemAdapter
import com.lorrenia.quasato.sing.subpage.NativeAdItemBinder
import com.lorrenia.quasato.sing.subpage.SingSubpageAdapter
import com.lorrenia.quasato.singlist.NewSingSongBinder
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One instance serves as the list view for the presenter, the click and ad listener for every
 * registered binder, and the log source passed to CollabJoiner and ProfileNavigator.
 */
class SingSubpageFragment2 : BaseFragment3(), View.OnClickListener, LogSource,
    ListContract.ListView<Any>, BaseItemAdapter.ItemActionListener, NativeAdItemBinder.NativeAdItemListener {

    /**
     * Assigned in onViewCreated, so every use goes through a safe call because callbacks can
     * arrive before the view exists.
     */
    private var recyclerView: TypeRecyclerView? = null
    /**
     * Kept disabled except while showEmpty runs with needRefresh set, so the user cannot pull to
     * refresh.
     */
    private val mSwipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.csr_root)
    /**
     * Error container shown by showErrorState when there is no data; noDataView below is the
     * separate no-data container chosen by updateEmptyState.
     */
    private var emptyView: View? = null
    private var noDataView: View? = null
    private var refreshView: View? = null
    private var messageView: TextView? = null
    private var subEmptyView: View? = null
    private var emptyIconView: View? = null
    private var errorImage: ImageView? = null

    /**
     * -1 means no tab has been chosen yet; onCreate only reads the saved "pos" while the value is
     * still -1.
     */
    private var position: Int = -1
    private var tabs: CopyOnWriteArrayList<TabBean>? = null
    private val adapter = MultiTypeAdapter()
    private var tabKey: String? = null
    private var presenter: ListContract.ListPresenter? = null
    /**
     * Last list passed to showItems; the empty-state logic reads it to decide whether to keep the
     * list visible, and click handlers use it to find an item's index.
     */
    private var datas: List<Any>? = null
    /**
     * The same inserter instance is handed to the presenter and, in onViewCreated, to the list.
     */
    private val mNativeAdPager: NativeAdInserter by lazy { NativeAdInserter() }


    /**
     * Goes through getPresenter, so the base class and this fragment share the single lazily
     * created presenter.
     */
    override fun getBasePresenter(): BasePresenter {
        return getPresenter()
    }

    override fun setPresenter(presenter: ListContract.ListPresenter) {
        attachPresenter(presenter)
    }

    override fun getSourceName(): String {
        return getCurrentPageName()
    }

    /**
     * Stays empty until updateTab sets tabKey, so logging that runs before a tab is assigned uses
     * an empty page name.
     */
    override fun getCurrentPageName(): String {
        return tabKey ?: ""
    }

    /**
     * Creates the presenter on first use and caches it in the presenter field. The cast succeeds
     * because getPresenter is the only place in this class that assigns the field.
     */
    fun getPresenter(): SingSubpagePresenter {
        if (presenter == null) {
            presenter = SingSubpagePresenter(this, mNativeAdPager)
        }
        return presenter as SingSubpagePresenter
    }

    fun attachPresenter(presenter: ListContract.ListPresenter) {
    }

    /**
     * Tabs given through setTabs before creation win over the saved copy. Position falls back to
     * the saved "pos" only while it is still -1. When both end up null and -1, updateTab returns
     * early because nothing changed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateTab(
            tabs
                ?: savedInstanceState?.getParcelableArrayList<TabBean>("tabs")
                    ?.let { CopyOnWriteArrayList<TabBean>(it) },
            if (position == -1) savedInstanceState?.getInt("pos") ?: -1 else position
        )
    }

    /**
     * When tabs is non-null, position is used directly as an index into it inside updateTab, so
     * callers must pass an index that exists in that list.
     */
    fun setTabs(tabs: CopyOnWriteArrayList<TabBean>?, position: Int) {
        updateTab(tabs, position)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getContentLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<View>(R.id.rcc_list) as TypeRecyclerView
        this.recyclerView = recyclerView
        this.recyclerView?.layoutManager = LinearLayoutManager(context)
        this.recyclerView?.setLoadMoreBesideNum(15)
        // The listener holds the presenter weakly; its load-more callback calls the presenter's
        // refresh.
        this.recyclerView?.setLoadingListener(PresenterLoadingListener(getPresenter()))
        // The binders need an attached context, and each receives this fragment as its listener,
        // so clicks come back to onItemClick or the ad callbacks.
        adapter.register(NativeAdBean::class.java, NativeAdItemBinder(context!!, this))
        adapter.register(Recordings::class.java, SingSubpageAdapter(context!!, this))
        adapter.register(
            SongBean::class.java,
            NewSingSongBinder(context!!, this, getCurrentPageName(), getSourceName())
        )
        this.recyclerView?.adapter = adapter
        // An idle state re-runs binding for the visible rows. Each scroll step toward the end of
        // the list (dy > 0) posts ToggleEvent(true) to other subscribers.
        this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) onScrollIdle()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) RxBus.getInstance().post(ToggleEvent(true))
            }
        })
        mNativeAdPager.setRecyclerView(recyclerView)
        this.emptyView = view.findViewById(R.id.lyt_empty)
        this.noDataView = view.findViewById(R.id.lyt_empty_no_data)
        this.refreshView = view.findViewById(R.id.ll_nodata_refresh)
        this.messageView = view.findViewById(R.id.tv_message_2)
        this.emptyIconView = view.findViewById(R.id.icon_empty)
        subEmptyView = view.findViewById(R.id.lyt_sub_empty)
        errorImage = view.findViewById(R.id.iv_loading_error)
        refreshView?.setOnClickListener(this)
        // Pull to refresh starts disabled; showEmpty enables it only for a refresh requested by
        // TabSwitchEvent, and showLoading disables it again.
        this.mSwipeRefreshLayout.isEnabled = false
        // Moves the spinner's start position 10 pixels higher while keeping its end position.
        this.mSwipeRefreshLayout.setProgressViewOffset(
            false,
            this.mSwipeRefreshLayout.progressViewStartOffset - 10,
            this.mSwipeRefreshLayout.progressViewEndOffset
        )
        this.mSwipeRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color))
        // RecordingRef, PlayPair and EmptyHolderTwo each cause a full rebind on the main thread.
        // PlayPair prints any exception from the rebind, while EmptyHolderTwo drops it silently.
        addDisposable(
            RxBus.getInstance().toObservable(RecordingRef::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    adapter.notifyDataSetChanged()
                })
        )
        addDisposable(
            RxBus.getInstance().toObservable(PlayPair::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    try {
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        )
        addDisposable(
            RxBus.getInstance().toObservable(EmptyHolderTwo::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    try {
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                })
        )
        addDisposable(
            RxBus.getInstance().toObservable(TitleEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ titleEvent ->
                    try {
                        // Any exception is dropped. Each matching song
                        // triggers its own full rebind.
                        adapter.items?.let {
                            it.forEach { any ->
                                if (any is SongBean && any.id == titleEvent.label) {
                                    any.isUnlockVipSongPlayad = true
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    } catch (e: Exception) {}
                })
        )
        // Reloads the current tab only when the event names this tab's key and a list has already
        // been shown; the needRefresh flag then changes how showEmpty and showLoading behave.
        addDisposable(
            RxBus.getInstance().toObservable(TabSwitchEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    val currentTab = tabs?.getOrNull(position)
                    if (event.tabName == currentTab?.key && !datas.isNullOrEmpty()) {
                        this.needRefresh = true
                        this.recyclerView?.scrollToPosition(0)
                        getPresenter().loadMore()
                    }
                })
        )
    }

    // Re-binds the visible items and flushes pending logs once scrolling stops
    private fun onScrollIdle() {
        // Returns silently before the view exists or when the layout manager is not linear.
        val rcv = recyclerView ?: return
        val lm = rcv.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = lm.findFirstVisibleItemPosition()

        // Clamped to itemCount rather than itemCount - 1. The getOrNull below skips any index past
        // the end, so the loop never reads outside the items.
        val lastVisibleItemPosition =
            lm.findLastVisibleItemPosition().coerceAtMost(adapter.itemCount)

        // findFirstVisibleItemPosition returns -1 when nothing is laid out, for example with an
        // empty list.
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) return
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            // Skips positions with no backing item; the value itself is not used further.
            val data = adapter.items?.getOrNull(i) ?: continue
            // Rebinds only rows that currently have a holder attached.
            rcv.findViewHolderForAdapterPosition(i)?.let { vh ->
                adapter.bindViewHolder(vh, i)
            }
        }

        LogManager.uploadLog()
    }

    /**
     * An empty value means no playlist source was set. Recording playback then gets no trend log,
     * and song detail receives the empty string as sourcePlayList.
     */
    fun setPlayDatasource(playDatasource: String) {
        this.playDatasource = playDatasource
    }
    private var playDatasource = ""
    /**
     * Set by TabSwitchEvent and cleared in showLoading; while true, showEmpty shows the swipe
     * spinner instead of the list's auto refresh.
     */
    private var needRefresh = false
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because Bundle stores parcelable lists only as ArrayList.
        // onCreate reads the "tabs" and "pos" keys back.
        outState.putParcelableArrayList("tabs", ArrayList(tabs!!))
        outState.putInt("pos", position)
    }

    override fun onResume() {
        super.onResume()
        // Lets the presenter re-check for an empty list each time the page returns to the
        // foreground.
        getPresenter().checkEmpty()
    }

    override fun onDestroyView() {
        // The presenter is torn down and the loading listener removed before the base class
        // destroys the view, so the list can no longer call into the presenter.
        getPresenter().onDestroy()
        recyclerView?.setLoadingListener(null as TypeRecyclerView.LoadingListener?)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ad refresh runs once per fragment destruction, after onDestroyView has already torn down
        // the presenter.
        getPresenter().refreshAds()
        super.onDestroy()
    }

    fun getPageKey(): String? {
        return getPresenter().tab?.name
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)

        // Becoming visible always loads. Becoming hidden loads only for the "my_songs" tab, and
        // only when position is a valid index: with 3 tabs, position 2 passes because 3 > 2 and 2
        // >= 0.
        when {
            !isVisibleToUser -> {
                if (tabs?.size ?: 0 > position && position >= 0) {
                    if (tabs?.get(position)?.key == "my_songs") {
                        getPresenter().loadMore()
                    }
                }
            }
            else -> {
                getPresenter().loadMore()
            }
        }
        // Ads are shown through the presenter every time the page is hidden.
        if (!isVisibleToUser) {
            getPresenter().showAds()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_nodata_refresh -> {
                // Retries the load only when NetworkUtil reports a usable network; otherwise it
                // shows the shared network error instead of calling the presenter.
                if (NetworkUtil.isNetworkSupported(context)) {
                    getPresenter().loadMore()
                } else {
                    ScreenUtils2.showNetworkError(context)
                }
            }
        }
    }

    override fun showItems(list: List<Any>) {
        // Stored before updateEmptyState runs, so the empty-state logic sees the new list. For an
        // empty list it therefore takes either the no-data branch or the no-network branch.
        datas = list
        recyclerView?.setIsNeedLoading(false)
        if (list.isNullOrEmpty()) {
            updateEmptyState()
        } else {
            noDataView?.visibility = View.GONE
            mSwipeRefreshLayout.visibility = View.VISIBLE
        }

        adapter.items = list
        adapter.notifyDataSetChanged()
        // Pull to refresh stays available only on the "my_songs" tab or while the list is empty.
        if (list.isNotEmpty() && tabs?.get(position)?.key != "my_songs")
            recyclerView?.setPullRefreshEnabled(false)
        // Posted so the visible-row rebind runs after the list has laid out the new items.
        recyclerView?.post {
            onScrollIdle()
        }

        val delay = 1500L
        // FollowEvent2 goes out 1.5 seconds after every showItems call, on the main handler.
        ThreadUtils.getMainHandler().postDelayed({
            RxBus.getInstance().post(FollowEvent2())
        }, delay)
    }

    override fun appendItems(list: List<Any>) {
    }

    /**
     * Hides both the no-data and error views and shows the list container so a loading indicator
     * can appear. A refresh requested by TabSwitchEvent uses the swipe spinner; any other case
     * uses the list's own auto refresh.
     */
    override fun showEmpty() {
        noDataView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        mSwipeRefreshLayout.visibility = View.VISIBLE
        if (needRefresh) {
            mSwipeRefreshLayout.isEnabled = true
            mSwipeRefreshLayout.isRefreshing = true
        } else {
            recyclerView?.setIsNeedLoading(true)
            recyclerView?.scheduleAutoRefresh()
        }
    }

    override fun showLoading() {
        // Despite its name, this method ends refreshing. If a tab-switch refresh was pending, it
        // posts ExposeEvent first, then clears the flag and stops both the swipe spinner and the
        // list's refresh.
        if (needRefresh) {
            RxBus.getInstance().post(ExposeEvent())
        }
        needRefresh = false
        mSwipeRefreshLayout.isEnabled = false
        mSwipeRefreshLayout.isRefreshing = false
        recyclerView?.stopRefreshing()
    }

    override fun setRefreshing3(refreshing: Boolean) {
        // Only resets the list footer; the refreshing argument is not read.
        recyclerView?.resetFooter()
    }

    override fun showError(errMsg: String) {
        // The error message is ignored; this path always shows the no-content text and the API
        // error icon.
        showErrorState(false)
    }

    override fun hideLoading() {
        // Despite its name, this method shows the network-error variant of the error state.
        showErrorState(true)
    }

    private fun updateEmptyState() {
        // With data present the list is kept and both placeholders hidden. With an empty list, a
        // usable network shows the no-data view, and no network falls through to the network error
        // state.
        if (datas?.isNotEmpty() == true) {
            mSwipeRefreshLayout.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
        } else if (NetworkUtil.isNetworkSupported(context)) {
            mSwipeRefreshLayout.visibility = View.GONE
            noDataView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            hideLoading()
        }
    }

    /**
     * The parameter is nullable, and the when blocks below test for exactly true, so both false
     * and null give the no-content text and API error icon.
     */
    private fun showErrorState(isNoInternet: Boolean? = false) {
        recyclerView?.setIsNeedLoading(false)

        // An error never hides a list that already has items; the error view appears only when
        // there is nothing to show.
        if (datas?.isNotEmpty() == true) {
            mSwipeRefreshLayout.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
        } else {
            mSwipeRefreshLayout.visibility = View.GONE
            noDataView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            messageView?.visibility = View.VISIBLE
            errorImage?.visibility = View.VISIBLE

            messageView?.text = ResourceUtils.getString(
                when (isNoInternet) {
                    true -> {
                        R.string.network_error
                    }
                    else -> {
                        R.string.trend_no_content_tips
                    }
                }
            )
            errorImage?.setImageResource(
                when (isNoInternet) {
                    true -> {
                        R.drawable.iv_no_signal
                    }
                    else -> {
                        R.drawable.common_icon_api_error
                    }
                }
            )
        }
    }

    override fun <T : BaseItemAdapter<*, *>, E : Parcelable> onItemClick(
        view: View,
        type: Class<T>,
        data: E?
    ) {
        // pos comes from the last shown list: it is -1 when the item is not found, and 0 when no
        // list has been shown yet.
        if (data == null) return
        val pos = datas?.indexOf(data) ?: 0
        when (type) {
            SingSubpageAdapter::class.java -> {
                val recordings = data as Recordings
                // The sing button starts a join of this recording through CollabJoiner and logs
                // "enter_recording" with form "join". Any other click plays the recording.
                if (view.id == R.id.btn_sing) {
                    RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), pos)
                    CollabJoiner.join(
                        context, recordings, pos, this
                    )
                    val map = mutableMapOf<String, Any?>(
                        "song_id" to recordings.song.id,
                        "index" to pos,
                        "form" to "join"
                    )
                    EventLogger.getInstance().logEvent(getCurrentPageName(), "enter_recording", getSourceName(), map)
                } else {
                    val logRecord = LogRecordBean.obtain(getCurrentPageName(), getSourceName(), pos)
                    val config = PlayerConfig.createFromLogRecord(logRecord)
                    // The trend log is attached only when setPlayDatasource gave a non-empty
                    // source.
                    if (playDatasource.isNotEmpty()) {
                        config.trendLog = TweetTrendLogBean(playDatasource, "-1", "-1", "", "")
                    }
                    PlayerFacade.playRecording(recordings, config, getSourceName())
                }
            }
            NewSingSongBinder::class.java -> {
                // This cast also smart-casts data to SongBean for the rest of the branch.
                data as SongBean

                val params = mutableMapOf<String, Any?>(
                    "song_id" to data.id,
                    "index" to pos,
                    "form" to "sing"
                )

                // Adds the song's rInfo bypass fields to params, which the sing-button and
                // song-detail logs send.
                LogBypassBean(data.rInfo, getCurrentPageName(), pos.toString()).fillMap(params)

                if (view.id == R.id.ll_sing_button) {

                    RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), pos)
                    // The join API takes a recording, so a new Recordings is built that only
                    // carries this song and its rInfo.
                    val recordings = Recordings()
                    recordings.song = data
                    recordings.rInfo = data.rInfo
                    CollabJoiner.join(
                        context, recordings,
                        -1L, pos, this, null, null, false, false,
                        LogBypassBean(data.rInfo, getCurrentPageName(), pos.toString())
                    )
                    EventLogger.getInstance().logEvent(getCurrentPageName(), "sing_button", getSourceName(), params)
                } else if (view.id == R.id.iv_play_state) {
                    var action: String? = null
                    // Uses only the first ranked recording, and does nothing at all, not even
                    // logging, when rankList is null or empty.
                    data.rankList?.firstOrNull()?.let { recording ->
                        val controller = PlayerController.get()
                        // Pauses only when the player is playing or idle and its current record
                        // matches this recording. In every other case action stays null and the
                        // recording is played instead, so each click records either "pause" or
                        // "play".
                        if (controller.isPlaying || controller.isIdle) {
                            val currentRecord = PlayerFacade.getCurrentRecord()
                            if (currentRecord?.matchesRecordingId(recording.recording.id) == true) {
                                controller.pause()
                                action = "pause"
                            }
                        }
                        if (action == null) {
                            val logRecord = LogRecordBean.obtain(getCurrentPageName(), getSourceName(), pos)
                            val config = PlayerConfig.createFromLogRecord(logRecord)
                            config.trendLog = TweetTrendLogBean(
                                ResourceUtils.formatString(R.string.sing_play_cover, getLowercaseTabKey()),
                                pos.toString(),
                                recording.recording?.grade, data.rInfo, ""
                            )
                            PlayerFacade.playRecordingDeferred(recording, config, getSourceName())
                            action = "play"
                        }
                        val map = mutableMapOf<String, Any?>(
                            "song_id" to data.id,
                            "index" to pos,
                            "action" to action, "recording_id" to recording.recording.id
                        )
                            .apply {
                                putRecommendFlags(data, this)
                            }
                        EventLogger.getInstance().logEvent(getCurrentPageName(), "sing_recommend_click", getSourceName(), map)
                        // Rebinds every row so each play-state icon reflects the new player state.
                        adapter.notifyDataSetChanged()
                    }
                } else if (view.id == R.id.ll_following_sing) {
                    // Acts only when the song has a non-empty recommended recording id; it logs
                    // the click and opens that recording, with comments, through a parsed deep
                    // link.
                    data.recommendRecordingId?.takeIf { it.isNotEmpty() }?.let { recordingId ->
                        val map = mutableMapOf<String, Any?>(
                            "song_id" to data.id,
                            "index" to pos,
                            "recording_id" to recordingId,
                        ).apply {
                            putRecommendFlags(data, this)
                        }
                        EventLogger.getInstance().logEvent(getCurrentPageName(), "sing_friend_click", getSourceName(), map)
                        UrlRouter.openUrl(
                            context,
                            ChartIntentParser.parse(
                                DeepLinks.BUILDER.getPlayRecordingWithCommentUrl(
                                    recordingId
                                ), ResourceUtils.formatString(R.string.sing_play_friend, getLowercaseTabKey())
                            )
                        )
                    }

                } else {
                    EventLogger.getInstance().logEvent(getCurrentPageName(), "song_detail", getSourceName(), params)
                    ProfileNavigator.openSongDetail(
                        context, data.title, data.id, log = this, sourcePlayList = playDatasource
                    )
                }
                // Uploads pending logs after every song click, whichever branch ran.
                LogManager.uploadLog()
            }
        }
    }

    private fun putRecommendFlags(
        data: SongBean, map: MutableMap<String, Any?>
    ) {
        // Each flag is 1 when its source is non-empty and 0 otherwise; for example, a song with
        // two ranked recordings and no recommendation text gives recommend_recording 1 and
        // friend_recording 0.
        map["recommend_recording"] = if (data.rankList.isNullOrEmpty()) 0 else 1
        map["friend_recording"] = if (data.recommenDesc.isNullOrEmpty()) 0 else 1
    }

    private fun updateTab(inTabs: CopyOnWriteArrayList<TabBean>?, inPosition: Int) {
        // Skips all work when neither the list reference nor the index changed, so repeated
        // setTabs calls do not reassign the presenter's tab.
        if (tabs == inTabs && position == inPosition) return
        tabs = inTabs
        position = inPosition
        val tab = tabs?.get(position)
        // "collab" and "my_songs" keep their key as the page name; any other key is prefixed, so
        // "pop" becomes "library:pop", and a missing tab becomes "library:null" through the string
        // template.
        when (tab?.key) {
            "collab", "my_songs" -> {
                tabKey = tab.key
                getPresenter().tab = tab
            }
            else -> {
                tabKey = "library:${tab?.key}"
                getPresenter().tab = tab
            }
        }
        isLoaded = true
    }

    private fun getLowercaseTabKey(): String? {
        // Returns the empty string when no tab is selected or the list is null or empty; otherwise
        // returns the key lowercased with the default locale, so "Pop" becomes "pop" for the
        // formatted play labels.
        return if (position > -1 && !tabs.isNullOrEmpty()) tabs?.get(position)?.key?.lowercase(Locale.getDefault()) else ""
    }

    private fun getContentLayoutId(): Int {
        return R.layout.newsing_sub_sing_fragment
    }

    companion object {

        /**
         * The arguments bundle is left empty; the tabs and position are supplied later through
         * setTabs.
         */
        fun newInstance(): SingSubpageFragment2 {
            val args = Bundle()

            val fragment = SingSubpageFragment2()
            fragment.arguments = args
            return fragment
        }

        /**
         * Declared inside the companion object, so it keeps no reference to the fragment. It
         * reaches the presenter only through a weak reference.
         */
        class PresenterLoadingListener(presenter: ListContract.ListPresenter) :
            TypeRecyclerView.LoadingListener {
            private val presenterRef = WeakReference(presenter)

            override fun onLoadMore() {
                // A list load-more request maps to the presenter's refresh. It does nothing once
                // the presenter has been garbage collected.
                presenter?.refresh()
            }

            val presenter: ListContract.ListPresenter?
                get() = presenterRef.get()

            override fun onRefresh() {
            }
        }
    }
}
