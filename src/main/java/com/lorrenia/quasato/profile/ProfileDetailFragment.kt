/*
 * Shows one tab of a user profile as a list or grid that a presenter fills, and turns taps on its
 * cells into playback, duet joining, sharing or song navigation. Creation goes through
 * newInstance, which packs the user id, tab bean, span count and log names into arguments that
 * lazy properties read back later. onViewCreated registers one binder per cell class on a shared
 * adapter, picks a layout manager from the span count and subscribes to bus events that trigger
 * refreshes. The presenter, built on demand by getPresenter, calls back into showList, showEmpty,
 * showLoadError and showLoading. The list held in items is the same instance the adapter renders,
 * so every change to it must be followed by a notify call.
 */
package com.lorrenia.quasato.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.framework.fragment.BaseMvpFragment
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.RecentPlaylist
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.picture.PictureFavoriteEvent
import com.lorrenia.quasato.picture.PictureIdEvent
import com.lorrenia.quasato.recording.RecordingFavoriteEvent
import com.lorrenia.quasato.recording.RecordingIdEvent
import com.lorrenia.quasato.general.bean.CellType
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.profile.binder.CollabAdapter
import com.lorrenia.quasato.profile.binder.FavoriteBinder
import com.lorrenia.quasato.profile.binder.PlayedRecordingBinder
import com.lorrenia.quasato.profile.binder.PostRecordingBinder
import com.lorrenia.quasato.profile.binder.ProfileDetailBinder
import com.lorrenia.quasato.profile.binder.ProfilePhotoBinder
import com.lorrenia.quasato.profile.binder.ProfileSharedBinder
import com.lorrenia.quasato.profile.binder.ProfileSongBinder
import com.lorrenia.quasato.profile.contract.ProfileListContract
import com.lorrenia.quasato.profile.holder.ProfileOpenRecording
import com.lorrenia.quasato.profile.holder.ProfileRecording
import com.lorrenia.quasato.profile.holder.ProfileRecordingText
import com.lorrenia.quasato.profile.holder.ProfileSong
import com.lorrenia.quasato.profile.holder.ProfileTopRecording
import com.lorrenia.quasato.profile.presenter.ProfileTabPresenter
import com.lorrenia.quasato.profile.presenter.RecentPlaylistPresenter
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.max

class ProfileDetailFragment : BaseMvpFragment(), View.OnClickListener, LogSource, TypeRecyclerView.LoadingListener, ProfileDetailBinder.ItemClickListener, ProfileListContract.ProfileListView {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(id: String, bean: TabBean, spanCount: Int = 1, source: String, page: String, dataSource: String? = "", pageTag: String? = "", showDuetBanner: Boolean = false): ProfileDetailFragment {
            val fragment = ProfileDetailFragment()
            val bundle = Bundle()
            bundle.putString("user_id", id)
            bundle.putParcelable("tab_info", bean)
            bundle.putInt("span_count", spanCount)
            bundle.putString("SOURCE", source)
            bundle.putString("PAGE", page)
            bundle.putBoolean("show_duet_banner", showDuetBanner)
            if (!dataSource.isNullOrEmpty()) {
                bundle.putString("data_source", dataSource)
            }
            if (!pageTag.isNullOrEmpty()) {
                bundle.putString("page_tag", pageTag)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so it is computed on first use after the fragment has an activity and then kept;
     * hosting in MainActivity yields "source_me", anything else "source_profile".
     */
    private val statSource: String by lazy {
        if (activity is MainActivity)
            "source_me"
        else
            "source_profile"
    }
    private val loginUserId: String = UserManager.getUserId() ?: ""

    /**
     * Lazy reads like this one assume the arguments bundle set by newInstance; reading them before
     * arguments exist throws from the !! operator.
     */
    private val userID: String by lazy {
        arguments!!.getString("user_id")
    }

    private val dataSource: String by lazy {
        arguments!!.getString("data_source") ?: ""
    }
    private val pageTag by lazy {
        arguments!!.getString("page_tag") ?: ""
    }

    private val tabBean: TabBean by lazy {
        arguments!!.getParcelable<TabBean>("tab_info")
    }
    private val spanCount: Int by lazy {
        arguments!!.getInt("span_count", 1)
    }
    private val showDuetBanner: Boolean by lazy {
        arguments!!.getBoolean("show_duet_banner", false)
    }

    /**
     * After onViewCreated the adapter holds this very list, so showList mutates it in place and
     * then notifies the adapter.
     */
    private var items: MutableList<Any> = ArrayList<Any>()

    private var adapter: MultiTypeAdapter = MultiTypeAdapter()

    override fun getBasePresenter(): BasePresenter {
        return getPresenter()
    }

    override fun setPresenter(presenter: ProfileListContract.ProfileListPresenter) {
        attachPresenter(presenter)
    }

    /**
     * The flag is consumed by the next onVisibilityChanged call, which refreshes even when the tab
     * is being hidden.
     */
    fun setNeedsRefresh(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    /**
     * Used as the page name in logging and binders; a null page from the base class becomes "".
     */
    override fun getCurrentPageName(): String {
        return page ?: ""
    }

    override fun getSourceName(): String {
        return source ?: ""
    }

    private var presenter: ProfileListContract.ProfileListPresenter? = null

    private var shouldRefreshOnResume = false
    private var needsRefresh = false
    /**
     * Built on first use: the PLAYS tab gets a RecentPlaylistPresenter, every other tab a
     * ProfileTabPresenter for this user. An existing presenter on the PLAYS tab that is of another
     * class is replaced.
     */
    fun getPresenter(): ProfileListContract.ProfileListPresenter {
        if (presenter == null || (tabBean.key === TabType.PLAYS && presenter !is RecentPlaylistPresenter)) {
            when (tabBean.key) {
                TabType.PLAYS -> presenter = RecentPlaylistPresenter(this, tabBean)
                else -> presenter = ProfileTabPresenter(this, userID, tabBean)
            }
        }
        return presenter!!
    }

    private var containerLayout: View? = null

    private var emptyLayout: View? = null
    private var emptyImage: ImageView? = null

    private var errorLayout: View? = null
    private var errorText: TextView? = null

    private var countText: AppCompatTextView? = null

    private var contentLayout: LinearLayout? = null
    private var recyclerView: TypeRecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One binder per cell class; an item in items whose class has no registered binder here
        // cannot be bound by this adapter.
        adapter.register(ProfileRecordingText::class.java, PostRecordingBinder(this))
        adapter.register(ProfileRecording::class.java, CollabAdapter(this))
        adapter.register(ProfileSong::class.java, ProfileSongBinder(this, getCurrentPageName(), getSourceName()))
        adapter.register(ProfileOpenRecording::class.java, ProfileSharedBinder(this))
        adapter.register(ProfileTopRecording::class.java, FavoriteBinder(this))
        adapter.register(PictureDetailModel::class.java, ProfilePhotoBinder(this, getCurrentPageName(), getSourceName()))
        adapter.register(RecentPlaylist::class.java, PlayedRecordingBinder(this))
        adapter.items = items
        containerLayout = view.findViewById(R.id.lyt_container)
        emptyLayout = view.findViewById(R.id.lyt_empty)
        emptyImage = view.findViewById(R.id.iv_empty)
        errorLayout = view.findViewById(R.id.lyt_error)
        errorText = view.findViewById(R.id.tv_error)
        countText = view.findViewById(R.id.count)
        contentLayout = view.findViewById(R.id.ll_content)
        view.findViewById<View>(R.id.btn_retry).setOnClickListener(this)

        recyclerView = view.findViewById<View>(R.id.rcc_list) as TypeRecyclerView
        recyclerView?.let { lis ->
            lis.setPullRefreshEnabled(false)
            lis.setLoadingMoreEnabled(true)
            lis.setLoadingListener(this)
            lis.adapter = adapter
            val layoutManager: RecyclerView.LayoutManager
            Logger2.d("DetailFragment", "spanCount:" + spanCount)

            // 2 gives a staggered two-column grid without load-more, 3 gives a grid with
            // full-width rows, and any other value a plain vertical list.
            when (spanCount) {
                2 -> {
                    lis.disableLoadMore()
                    lis.setHasFixedSize(true)
                    val staggeredGridLayoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                    staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
                    recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // Returns the first visible position of each span, for example [0, 1]
                            // when scrolled to the top; whenever the first span shows position 0
                            // the whole adapter is redrawn.
                            val firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)
                            Logger2.d("DetailFragment", "onScrolled  notifyDataSetChanged firstVisibleItem length:" + firstVisibleItem?.size)
                            if (firstVisibleItem?.get(0) == 0 && adapter != null) {
                                adapter.notifyDataSetChanged()
                                Logger2.d("DetailFragment", "onScrolled  notifyDataSetChanged")
                            }
                        }
                    })
                    layoutManager = staggeredGridLayoutManager
                }
                3 -> {
                    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // Positions 0 and 1 and everything from items.size + 1 on take the
                            // full width; the rest take one cell. With 10 items and spanCount 3,
                            // positions 0, 1, 11 and up are full rows and 2 to 10 sit three per
                            // row.
                            if (position == 0 || position == 1 || position >= items.size + 1) {
                                return spanCount
                            } else {
                                return 1
                            }
                        }
                    }
                    // The decoration shares the span lookup so its spacing follows the same
                    // full-width rows.
                    val decoration = GridSpacingDecoration(context!!, spanSizeLookup)

                    decoration.setTopMargin(0f)
                    recyclerView?.addItemDecoration(decoration)
                    val gridLayoutManager = GridLayoutManager(context, spanCount)
                    gridLayoutManager.spanSizeLookup = spanSizeLookup
                    layoutManager = gridLayoutManager
                }
                else -> {
                    layoutManager = LinearLayoutManager(context)
                }
            }
            lis.layoutManager = layoutManager
        }
        Logger2.d("DetailFragment", "tabBean:" + tabBean + "     spanCount:" + spanCount)

        // Each subscription is handed to addDisposable and delivered on the main thread; picture
        // changes refresh photo and favorite tabs at once.
        addDisposable(RxBus.getInstance().toObservable(PictureFavoriteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (tabBean.celltype === CellType.PHOTOS || tabBean.celltype === CellType.FAVORITE) {
                        getPresenter().refresh()
                    }
                }))
        addDisposable(RxBus.getInstance().toObservable(PictureIdEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (tabBean.celltype === CellType.PHOTOS || tabBean.celltype === CellType.FAVORITE) {
                        getPresenter().refresh()
                    }
                }))
        // Unlike the other events, a liked recording only sets a flag, and onResume does the
        // refresh.
        addDisposable(RxBus.getInstance().toObservable(RecordingFavoriteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    shouldRefreshOnResume = true//录音喜欢后在 onResume 时刷新
                }))
        addDisposable(RxBus.getInstance().toObservable(RecordingIdEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A changed recording id refreshes only favorite and post tabs.
                    if (tabBean.celltype === CellType.FAVORITE || tabBean.celltype === CellType.POST) {
                        getPresenter().refresh()
                    }
                }))
        // A tab key named "Favorites" is logged as "Covers", and "self" is 1 when the viewed user
        // id equals the logged-in one.
        EventLogger.getInstance().logPageView(getCurrentPageName(), if (tabBean.key?.name == "Favorites") "Covers" else tabBean.key?.name, getSourceName(), com.lorrenia.framework.utils.CollectionUtils.createMap("self", if (userID == UserManager.getUserId()) 1 else 0))
    }

    override fun onStart() {
        super.onStart()
        // Uses the field directly, so start is skipped if no presenter has been created yet.
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before refreshing so one bus event causes one refresh.
        if (shouldRefreshOnResume) {
            shouldRefreshOnResume = false
            getPresenter().refresh()
        }
    }

    fun getTabKeyName(): String? {
        return tabBean.key?.name
    }

    override fun onStop() {
        // The presenter is stopped before the base class stops; as in onStart, nothing happens if
        // no presenter exists.
        presenter?.stop()
        super.onStop()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // The PLAYS tab refreshes on every visibility change, hidden or shown; other tabs refresh
        // when shown or when setNeedsRefresh(true) is pending.
        if (isVisible || needsRefresh || tabBean.key === TabType.PLAYS) {
            needsRefresh = false
            getPresenter().refresh()
        }
    }

    override fun onRefresh() {
        getPresenter().refresh()
    }

    override fun onLoadMore() {
        getPresenter().loadMore()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_retry -> {
                // Without network only the error toast is shown and the error layout stays in
                // place.
                if (NetworkUtil.isNetworkSupported(context)) {
                    getPresenter().refresh()
                } else {
                    ScreenUtils2.showNetworkError(context)
                }
            }
        }
    }

    /**
     * i is the position of the tapped model in items, -1 if absent, and counts the count header
     * when one was inserted.
     */
    override fun onItemClick(view: View, data: Any?) {
        view?.let {
            data?.let { dataModel ->
                val i = items.indexOf(dataModel)
                when (dataModel) {
                    is Recordings -> {
                        // The action button either shares to chat, when chat sharing is available
                        // and the profile is the viewer's own, or opens the recorder to join the
                        // recording.
                        if (view.id == R.id.btn_action) {
                            if (showDuetBanner) {
                                dataModel.duetSource = "singerprofile"
                            }
                            if (ChatServiceFacade.canShareToChat() && UserManager.isCurrentUser(userID)) {
                                ShareHelper4.shareRecording(activity, dataModel.recording.id, ShareType.TYPE_FRIEND.getTypeId(), ShareHelper2.buildRecordingShareParams(dataModel))
                            } else {
                                RecorderFacade.initRecorderPage(getCurrentPageName(), getSourceName(), i)
                                CollabJoiner.joinRecording(context, dataModel, i, this)
                            }
                        } else {
                            // Playback is logged with the page name as both page and source, plus
                            // the tapped position i.
                            val log = com.lorrenia.quasato.player.PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getCurrentPageName(), i))
                            log.setAutoPlay(true)
                            if (!dataSource.isNullOrEmpty()) {
                                log.trendLog = TweetTrendLogBean(dataSource, i.toString(), null, null, null)
                            }
                            // Only the recordings in items, without the count header, are handed to
                            // the player, and the start position is looked up in that list.
                            val playItems = items.filterIsInstance<Recordings>().filter { (it as? ProfileRecordingText)?.subtitle != "header" }.toMutableList()
                            // max keeps the start at 0 if the tapped model is not in the filtered
                            // list.
                            PlayerFacade.playList(playItems, max(playItems.indexOf(dataModel), 0), log, statSource)
                            // The request event carries the whole items list, header included, not
                            // the filtered play list.
                            PlayRequestEvent(pageTag, i).let { e ->
                                PlayDataManager.onPlayerListAdd(e, null, pageTag, items)
                            }
                        }
                    }
                    is SongBean -> {
                        if (view.id == R.id.btn_action) {
                            // The song path passes "" as the recorder page and the current page
                            // name in the next slot, unlike the recording path.
                            RecorderFacade.initRecorderPage("", getCurrentPageName(), i)
                            CollabJoiner.joinSong(context, dataModel, i, this)
                        } else {
                            // The 0 passed here is a start position into the song screen.
                            ProfileNavigator.openSong(context, dataModel.title, dataModel.id, 0)
                        }
                    }
                    is RecentPlaylist -> {
                        val recordlist = ArrayList<Recordings>()
                        val originList = ArrayList<Any>()
                        // Entries whose cast or JSON parse fails are logged and skipped, and
                        // originList keeps only the parsed ones so its indices match recordlist.
                        // For items [A, B with bad JSON, C], tapping C gives recordlist [a, c] and
                        // index 1.
                        items.forEach {
                            try {
                                val recording = GsonUtils.getGson().fromJson<Recordings>((it as RecentPlaylist).json, Recordings::class.java)
                                recordlist.add(recording)
                                originList.add(it)
                            } catch (e: Exception) {
                                Logger2.e(logTag, e.message)
                            }

                        }
                        var index = max(originList.indexOf(dataModel), 0)
                        val playConfig = com.lorrenia.quasato.player.PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getCurrentPageName()))
                        if (!dataSource.isNullOrEmpty()) {
                            // The trend log uses i, the position in items, rather than the index
                            // into the parsed list.
                            playConfig.trendLog = TweetTrendLogBean(dataSource, i.toString(), null, null, null)
                        }
                        playConfig.setAutoPlay(true)
                        PlayerFacade.playList(recordlist, index, playConfig, statSource)
                        PlayRequestEvent(pageTag, i).let { e ->
                            PlayDataManager.onPlayerListAdd(e, null, pageTag, items)
                        }
                    }
                }
            }
        }
    }

    /**
     * loadMore is ignored; the call only ends a running refresh and resets the load-more footer.
     */
    override fun showLoading(loadMore: Boolean) {
        if (!isAdded) {
            return
        }
        recyclerView?.stopRefreshing()
        recyclerView?.resetFooter()
    }

    /**
     * Every view callback returns early once the fragment is detached, since its views may no
     * longer exist.
     */
    override fun showEmpty() {
        if (!isAdded) {
            return
        }
        errorLayout?.visibility = View.GONE
        emptyImage?.setImageResource(R.drawable.iv_no_message_content)
        emptyLayout?.visibility = View.VISIBLE
        emptyImage?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
    }

    override fun showLoadError(isApiError: Boolean?) {
        if (!isAdded) {
            return
        }
        errorLayout?.visibility = View.VISIBLE
        emptyImage?.visibility = View.VISIBLE
        emptyLayout?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        contentLayout?.visibility = View.GONE
        // The error visuals are set after the layouts are toggled, reusing the empty-state image
        // view.
        showErrorState(isApiError)
    }

    private fun showErrorState(isApiError: Boolean?) {
        // Only an explicit true picks the API-error icon and no-content text; false and null both
        // show the network-error pair.
        emptyImage?.setImageResource(if (isApiError == true) R.drawable.common_icon_api_error else R.drawable.iv_no_signal)
        errorText?.text = ResourceUtils.getString(if (isApiError == true) R.string.trend_no_content_tips else R.string.network_error)
    }

    /**
     * datas replaces the whole list, so the presenter must pass every loaded item, not just the
     * newest page.
     */
    override fun showList(datas: List<Any>, totalNum: String, noMoreData: Boolean) {
        if (!isAdded) {
            return
        }
        errorLayout?.visibility = View.GONE
        emptyLayout?.visibility = View.GONE
        emptyImage?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        contentLayout?.visibility = View.VISIBLE
        // The old size is taken before clearing so a load-more can be animated as an insertion.
        val preSize = items.size
        items.clear()
        items.addAll(datas)
        // Post tabs with a nonzero total get a text header at position 0 whose subtitle "header"
        // marks it for exclusion from playback.
        if (tabBean.celltype == CellType.POST && "0" != totalNum) {
            val headerRecording = ProfileRecordingText()
            headerRecording.title = formatCountLabel(totalNum)
            headerRecording.subtitle = "header"
            items.add(0, headerRecording)
        }
        // Only photo tabs that still have more data and grew get a range insert: from 20 to 40
        // items this notifies 20 items at position 21. Every other case redraws everything.
        if (!noMoreData && tabBean.celltype == CellType.PHOTOS && datas.size - preSize > 0) {
            adapter.notifyItemRangeInserted(preSize + 1, datas.size - preSize)
            Logger2.d("DetailFragment", "loadMoreStart:" + preSize + "     datas.size:" + datas + ".size")
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    private fun formatCountLabel(count: String): String {
        // A non-numeric count reaches the plural lookup as 0; tabs keyed other than POSTS or
        // PHOTOS always get "", even a post-celltype tab, whose header then has an empty title.
        if (StringUtils.isEmpty(count) || "0" == count || (tabBean.key != TabType.POSTS && tabBean.key != TabType.PHOTOS)) return ""
        var key = ""
        if (tabBean.key == TabType.POSTS) {
            key = ResourceUtils.getQuantityString(R.plurals.profile_count_posts, count.toIntOrNull() ?: 0)
        } else if (tabBean.key == TabType.PHOTOS) {
            key = ResourceUtils.getQuantityString(R.plurals.profile_count_photos, count.toIntOrNull() ?: 0)
        }
        if (key.isNotEmpty()) return key
        return ""
    }

    fun attachPresenter(presenter: ProfileListContract.ProfileListPresenter) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
