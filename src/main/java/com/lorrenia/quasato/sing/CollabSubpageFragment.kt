/*
 * Shows one collab tab's mixed list of recordings and songs, built from the TabBean that
 * newInstance stores in the arguments. A lazily created SingSubpagePresenter loads data when the
 * page becomes visible, when the RecyclerView asks for it, or when the refresh area is tapped. The
 * presenter then calls back into showItems, showError or hideLoading, which switch between the
 * list, the no-data layout and the error layout. Row clicks come back through onItemClick, keyed
 * by binder class, and lead to joining, playback, a profile or song detail. Each action logs an
 * event under the page name "collab:<key>".
 */
package com.lorrenia.quasato.sing

import android.content.Context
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
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.getSafe
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.collab.ListContract
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.sing.bean.TabBean
import com.lorrenia.quasato.sing.subpage.BaseItemAdapter
import com.lorrenia.quasato.sing.subpage.CollabPageBinder
import com.lorrenia.quasato.sing.subpage.SubpageSongAdapter
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.util.ProfileNavigator
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * 合唱标签合唱页
 */
class CollabSubpageFragment : BaseFragment3(), View.OnClickListener, LogSource, BaseItemAdapter.ItemActionListener, ListContract.ListView<Any> {
    /**
     * Kept as the contract type but always created in getPresenter as a SingSubpagePresenter,
     * which is why the cast there holds.
     */
    private var presenter: ListContract.ListPresenter? = null
    /**
     * Last list given to showItems, null until the first delivery; the empty-state checks and the
     * click position lookup read it.
     */
    private var dataList: List<Any>? = null
    /**
     * Holds two row types, registered in onViewCreated: Recordings rows use CollabPageBinder and
     * SongBean rows use SubpageSongAdapter.
     */
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    override fun getBasePresenter(): BasePresenter = getPresenter()
    /**
     * Copied from the tab in onCreate; with no tab it stays null and the page name becomes
     * "collab:null".
     */
    private var key: String? = null
    private var recyclerView: TypeRecyclerView? = null
    /**
     * emptyLayout is the error and no-network state, while noDataLayout is the empty state shown
     * when the network is available.
     */
    private var emptyLayout: View? = null
    private var noDataLayout: View? = null
    private var refreshView: View? = null
    private var tvMessage2: TextView? = null
    private var subEmptyLayout: View? = null
    private var imgErrorIcon: View? = null
    private var ivLoadingError: ImageView? = null

    private var tab: TabBean? = null
    /**
     * For a tab key "hot" this gives "collab:hot", which is used both as the page name and as the
     * data_source value in logged events.
     */
    override fun getCurrentPageName(): String = "collab:$key"

    /**
     * Creates the presenter once and reassigns the tab on every call, so a presenter made before
     * onCreate still ends up holding the parsed tab.
     */
    fun getPresenter(): SingSubpagePresenter {
        if (presenter == null) presenter = SingSubpagePresenter(this)
        val p = presenter as SingSubpagePresenter
        p.tab = tab
        return p
    }

    private var lastPosition = -1
    private var emptyString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the key that newInstance writes; if the argument is missing, tab and key stay
        // null.
        tab = arguments?.getParcelable("child_tab")
        key =tab?.key
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getContentLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<View>(R.id.rcc_list) as TypeRecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setLoadMoreBesideNum(15)
        recyclerView?.setLoadingListener(WeakPresenterListener(getPresenter()))
        // context!! throws if the fragment is detached; both binders receive this fragment as
        // their listener, so their clicks come back through onItemClick with the binder class as
        // type.
        adapter.register(Recordings::class.java, CollabPageBinder(context!!, this as BaseItemAdapter.ItemActionListener, getCurrentPageName(), getSourceName()))
        adapter.register(SongBean::class.java, SubpageSongAdapter(context!!, this as BaseItemAdapter.ItemActionListener, getCurrentPageName(), getSourceName()))
        recyclerView?.adapter = adapter
        // Visible rows are reported again only when scrolling settles, not on every scroll frame.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    this@CollabSubpageFragment.reportVisibleItems()
                }
            }
        })
        emptyLayout = view.findViewById(R.id.lyt_empty)
        noDataLayout = view.findViewById(R.id.lyt_empty_no_data)
        refreshView = view.findViewById(R.id.ll_nodata_refresh)
        tvMessage2 = view.findViewById(R.id.tv_message_2)
        imgErrorIcon = view.findViewById(R.id.icon_empty)
        subEmptyLayout = view.findViewById(R.id.lyt_sub_empty)
        ivLoadingError = view.findViewById(R.id.iv_loading_error)
        refreshView?.setOnClickListener(this)
    }

    /**
     * Rebinds each visible row that has both an item and an attached view holder, then starts an
     * async log upload. For example, if rows 3 to 7 are visible in a 20-item list, positions 3
     * through 7 are rebound. The end index is capped at itemCount. An empty list reports -1
     * positions and returns early.
     */
    private fun reportVisibleItems() {
        val view = recyclerView ?: return
        val manager = view.layoutManager
        val layoutManager = manager as? LinearLayoutManager ?: return
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisisblePosition = min(layoutManager.findLastVisibleItemPosition(), adapter.itemCount)
        if (firstVisiblePosition < 0 || lastVisisblePosition < 0)
            return
        for (i in firstVisiblePosition..lastVisisblePosition) {
            val item = adapter.items?.getSafe(i)
            val vh = view.findViewHolderForAdapterPosition(i)
            if (vh != null && item != null) {
                adapter.bindViewHolder(vh, i)
            }
        }
        LogManager.uploadLogAsync()
    }

    /**
     * Each time the page becomes visible to the user, the presenter is asked to load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            getPresenter().loadMore()
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter rechecks the empty state whenever the page resumes.
        getPresenter().checkEmpty()
    }

    override fun onDestroyView() {
        // Destroys the presenter and detaches the loading listener before the view goes away, so
        // the list no longer calls into it.
        getPresenter().onDestroy()
        recyclerView?.setLoadingListener(null)
        super.onDestroyView()
    }


    private fun getContentLayoutId(): Int {
        return R.layout.fragment_sing_collab_msong
    }

    /**
     * The flag is ignored; only the footer is reset.
     */
    override fun setRefreshing3(isRefreshing: Boolean) {
        recyclerView?.resetFooter()
    }

    /**
     * Despite its name, this shows the list, turns loading on and schedules an auto refresh,
     * hiding both empty layouts.
     */
    override fun showEmpty() {
        noDataLayout?.visibility = View.GONE
        emptyLayout?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        recyclerView?.setIsNeedLoading(true)
        recyclerView?.scheduleAutoRefresh()
    }

    override fun showLoading() {
        recyclerView?.stopRefreshing()
    }

    override fun appendItems(list: MutableList<Any>) {
    }

    /**
     * With no data and no network, this goes to hideLoading, which shows the network-error layout.
     * With no data but a working network, it shows the no-data layout.
     */
    private fun showEmptyState() {
        if (dataList.isNullOrEmpty()) {
            if (!NetworkUtil.isNetworkSupported(context)) {
                hideLoading()
            } else {
                recyclerView?.visibility = View.GONE
                noDataLayout?.visibility = View.VISIBLE
                emptyLayout?.visibility = View.GONE
            }
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyLayout?.visibility = View.GONE
            noDataLayout?.visibility = View.GONE
        }
    }

    /**
     * Turns loading off and stores the list. A non-empty list is reported after 100 ms, giving the
     * RecyclerView time to lay out the new rows before visible positions are read.
     */
    override fun showItems(datas: List<Any>) {
        dataList = datas
        recyclerView?.setIsNeedLoading(false)
        if (dataList.isNullOrEmpty()) {
            showEmptyState()
        } else {
            recyclerView?.setIsNeedLoading(false)
            noDataLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            recyclerView?.postDelayed(Runnable { reportVisibleItems() }, 100L)
        }
        adapter.items = datas
        adapter.notifyDataSetChanged()

        // Pull-to-refresh is turned on once data arrives and is never turned off here.
        if (datas.isNotEmpty()) recyclerView?.setPullRefreshEnabled(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping refresh loads only when the network is available; otherwise it shows a
            // network error instead.
            R.id.ll_nodata_refresh -> if (NetworkUtil.isNetworkSupported(context)) {
                getPresenter().loadMore()
            } else {
                ScreenUtils2.showNetworkError(context)
            }
        }
    }

    /**
     * The message is ignored; a list with no data shows the generic no-content tip.
     */
    override fun showError(errMsg: String) {
        updateEmptyState()
    }

    override fun hideLoading() {
        // Passing true selects the network-error text and icon.
        updateEmptyState(true)
    }

    override fun <T : BaseItemAdapter<*, *>, E : Parcelable> onItemClick(view: View, type: Class<T>, data: E?) {
        if (data == null) return
        // indexOf gives -1 if the item is not in the list, and the position is 0 only when no list
        // has arrived yet.
        val position = dataList?.indexOf(data) ?: 0

        // On a recording row, the join button starts a collab, the avatar or name opens the
        // profile, and any other view plays the recording.
        if (type == CollabPageBinder::class.java) {
            val value = data as Recordings
            when (view.id) {
                R.id.tv_join_music -> {

                    RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), position)
                    CollabJoiner.joinRecording(context, value, position, this)
                    // A null rInfo is sent as an empty string in the join event, while the
                    // playback branch passes it unchanged.
                    val rInfo = value.rInfo ?: ""
                    val map = mapOf<String, Any?>(
                            "song_id" to value.song.id,
                            "index" to position,
                            "form" to "join",
                            "r_info" to rInfo,
                            "data_source" to getCurrentPageName()
                    )
                    EventLogger.getInstance().logEvent(getCurrentPageName(), "enter_recording", getSourceName(), map)

                }

                R.id.img_user_icon,
                R.id.txt_user_name -> context?.let { openUserProfile(it, value.user?.userID) }
                else -> {
                    val logBuilder = CollectionUtils.buildMap(
                            "data_source", getCurrentPageName(),
                            "recording_id", value.recording.id,
                            "media_type", value.recording.media_type,
                            "r_info", value.rInfo
                    )
                    EventLogger.getInstance().logEvent(getCurrentPageName(), "recording", getSourceName(), logBuilder)
                    // The player config carries the page, source and row position so playback can
                    // be traced back to this list.
                    val playerConfig = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getSourceName(), position))
                    playerConfig.setTrendLog(TweetTrendLogBean(getCurrentPageName(), "-1", "-1", value.rInfo, ""))
                    PlayerFacade.playRecording(value, playerConfig, getSourceName())

                }
            }
        } else if (type == SubpageSongAdapter::class.java) {
            val bean = data as SongBean
            // The same event fields serve both the sing button and the song-detail branch; only
            // the event name differs.
            val map = mapOf<String, Any?>(
                    "song_id" to bean.id,
                    "index" to position,
                    "form" to "sing"
            )
            if (view.id == R.id.btn_sing) {
                RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), position)
                CollabJoiner.joinSong(context, data as com.lorrenia.quasato.general.bean.SongBean, position, this)
                EventLogger.getInstance().logEvent(getCurrentPageName(), "enter_recording", getSourceName(), map)
            } else {
                EventLogger.getInstance().logEvent(getCurrentPageName(), "song_detail", getSourceName(), map)
                ProfileNavigator.openSongDetail(context, bean.title, bean.id, log = this)
            }
        }
    }

    private fun openUserProfile(context: Context, userId: String?) {
        // A log record, with position 0, is attached only when the given context is itself a
        // LogSource; otherwise null is passed.
        ProfileNavigator.openProfile(context, userId, (context as? LogSource)?.let {
            LogRecordBean(it.getCurrentPageName(), it.getSourceName(), 0)
        })
    }

    /**
     * true selects the network_error text and no-signal icon, while false or null selects the
     * no-content tip and API-error icon.
     */
    private fun updateEmptyState(isNetworkError: Boolean? = false) {
        recyclerView?.setIsNeedLoading(false)
        if (dataList.isNullOrEmpty()) {
            recyclerView?.visibility = View.GONE
            noDataLayout?.visibility = View.GONE
            emptyLayout?.visibility = View.VISIBLE
            tvMessage2?.visibility = View.VISIBLE
            tvMessage2?.text = ResourceUtils.getString(if (isNetworkError == true) R.string.network_error else R.string.trend_no_content_tips)
            ivLoadingError?.setImageResource(if (isNetworkError == true) R.drawable.iv_no_signal else R.drawable.common_icon_api_error)
            // Stretches the empty view to the bottom of the screen less a margin. For example, a
            // screen height of 1920 px, a top at 400 px and a 150 px margin give 1370 px. This
            // runs only while the fragment is added, because resources needs an attached fragment.
            emptyLayout?.let { emptyView ->
                if (isAdded) {
                    val location = IntArray(2)
                    emptyView.getLocationOnScreen(location)
                    emptyView.layoutParams.height = ScreenUtils2.getScreenHeight() - location[1] - resources.getDimensionPixelSize(R.dimen.margin_normal_50)
                }
            }
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyLayout?.visibility = View.GONE
            noDataLayout?.visibility = View.GONE
        }
    }

    override fun getSourceName(): String {
        return "collab"
    }


    fun getTitle(): String? {
        // The title comes from the tab the presenter holds, so it is null before onCreate has read
        // the arguments.
        return getPresenter().tab?.name
    }


    override fun setPresenter(presenter: ListContract.ListPresenter) {
        attachPresenter(presenter)
    }

    fun attachPresenter(presenter: ListContract.ListPresenter) {
    }

    companion object {
        /**
         * Stores the tab under "child_tab", the same key onCreate reads back.
         */
        fun newInstance(tab: TabBean): CollabSubpageFragment {
            val args = Bundle()
            val fragment = CollabSubpageFragment()
            args.putParcelable("child_tab", tab)
            fragment.arguments = args
            return fragment
        }

        // Holds the presenter weakly so the list view does not keep it alive
        class WeakPresenterListener(presenter: ListContract.ListPresenter) : TypeRecyclerView.LoadingListener {
            /**
             * Once the presenter has been garbage collected, get returns null and both callbacks
             * do nothing.
             */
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


}
