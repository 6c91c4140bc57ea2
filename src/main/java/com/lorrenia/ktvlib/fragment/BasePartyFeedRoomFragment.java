/*
 * Hosts a paged, two-column party room feed in a pull-to-refresh grid and serves as the view that
 * a PartyFeedPresenter drives. The presenter loads pages and calls showMembers, toggleFlags and
 * the content-state methods. Those calls append to feedItems, which the MultiTypeAdapter renders
 * through one binder per item class. Clicking a room builds a room queue from the clicked room's
 * page, using page start offsets recorded as each chunk arrives. Visibility callbacks pause and
 * resume the animated entrance binders, and the feed reloads itself once at least 60 seconds have
 * passed since the last completed load.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.common.view.dialog.LoadingDialog;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedBannerBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedBannerListener;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedDeeplinkBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedLiveEntranceBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedMenuBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedMultiVoiceBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedRankingBinder;
import com.lorrenia.ktvlib.binder.partyfeed.PartyFeedRoomBinder;
import com.lorrenia.ktvlib.binder.partyfeed.VoiceChallengeBinder;
import com.lorrenia.ktvlib.contract.RoomControlContract;
import com.lorrenia.ktvlib.data.PartyRoomQueue;
import com.lorrenia.ktvlib.parcel.IntParcel;
import com.lorrenia.ktvlib.presenter.PartyFeedPresenter;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedBannerBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedDeeplinkBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedLiveEntrance;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedMenuBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedMultiVoiceEntrance;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRankingEntrance;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedVoiceChallengeEntrance;
import com.lorrenia.quasato.online.party.EntranceEvent;
import com.lorrenia.quasato.online.party.PartyFeedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Subclasses supply the room type and page tag, which are passed to the presenter, the binders and
 * every logged event. The fragment implements the adapter, banner, menu and loading-list callbacks
 * itself.
 */
public abstract class BasePartyFeedRoomFragment extends BaseFragment3 implements RoomControlContract.Presenter, PartyFeedBannerListener, PartyFeedMenuBinder.PartyFeedMenuListener, OnItemClickListener, TypeRecyclerView.LoadingListener {
    private static final String TAG = "BasePartyFeedRoomFragment";
    /**
     * The three bound views are set by ButterKnife in onCreateView and cleared by unbind in
     * onDestroyView, which is why later callbacks null-check them or use isViewReady.
     */
    @BindView(R.id.content_container)
    ContentContainer contentContainer;
    @BindView(R.id.rcc_list)
    TypeRecyclerView rccList;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Stored so onDestroyView can release the view bindings made in onCreateView.
     */
    private Unbinder unbinder;

    ///////////////////////////////////////////////////////////////////////////
    // function field
    ///////////////////////////////////////////////////////////////////////////
    protected PartyFeedPresenter presenter;

    ///////////////////////////////////////////////////////////////////////////
    // data field
    ///////////////////////////////////////////////////////////////////////////
    private SparseIntArray pageStartIndex = new SparseIntArray();
    /**
     * The adapter is given this same list in initBinders, so showMembers mutates it in place and
     * then notifies the adapter. The span lookup, the decoration, the click handler and
     * collectPageRooms all read it directly. The pageStartIndex map above maps a page number to
     * the index in this list where that page's first room sits.
     */
    private List<Object> feedItems = new ArrayList<>();
    /**
     * Registered with one binder per feed item class in initBinders; an item whose class has no
     * binder has no way to be rendered.
     */
    protected MultiTypeAdapter adapter = new MultiTypeAdapter(false, true);

    ///////////////////////////////////////////////////////////////////////////
    // view field
    ///////////////////////////////////////////////////////////////////////////
    private AlertDialog dialog;

    private PartyFeedBannerBinder bannerBinder;
    private PartyFeedLiveEntranceBinder liveEntranceBinder;
    private PartyFeedRankingBinder rankingBinder;
    private PartyFeedMultiVoiceBinder multiVoiceBinder;
    private VoiceChallengeBinder voiceChallengeBinder;
    protected PartyFeedMenuBinder menuBinder;

    ///////////////////////////////////////////////////////////////////////////
    // view binding
    ///////////////////////////////////////////////////////////////////////////
    @BindView(R.id.search_bar_layout)
    protected View searchBarLayout;

    /**
     * Set when a load completes in toggleFlags and compared against elapsedRealtime by
     * isRefreshDue; it starts at zero until the first load finishes.
     */
    private long lastRefreshTime = 0L;
    /**
     * Created lazily on the first showLoading and then reused for later calls.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Passed to the presenter and to the room binder.
     */
    abstract int getRoomType();

    /**
     * Used as the page name for logging and passed to every binder that logs.
     */
    abstract String getPageTag();

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(RoomControlContract.View2 presenter) {
        // The cast is a no-op and attachPresenter has an empty body, so the presenter in use
        // always comes from getPresenter.
        attachPresenter((RoomControlContract.View2) presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLoaded is inherited state, reset here so each new instance starts unloaded.
        isLoaded = false;
        // Starts entrance data loading before any view exists, so the entrance binders may already
        // have data when they first bind.
        PartyFeedManager.INSTANCE.preloadEntrances();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_feed_base_room, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binders must exist before the event subscription runs, because handleOnlineEvent calls
        // them directly. The adapter must also be filled before initViews attaches it to the list.
        initBinders();
        subscribeOnlineEvents();
        initViews();

    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Becoming visible always starts the presenter. The stale-data check below runs only on
        // the other branch.
        if (isVisibleToUser) {
            getPresenter().start();
            return;
        }
        if (isRefreshDue()) {
            autoRefreshIfStale();
        }
    }

    public void autoRefreshIfStale() {
        // Skipped when the fragment is detached or its views are unbound.
        if (!isViewReady()) return;
        Logger2.debug(TAG, "超出指定时间:60000,自动刷新");
        // Avoids starting a second load while the presenter reports one in progress.
        if (getPresenter().isLoading()) {
            Logger2.debug(TAG, "当前正在刷新,所以不再自动刷新");
            return;
        }
        // Jumps to the top first so the refreshed first page is what the user sees.
        rccList.scrollToPosition(0);
        getPresenter().reload(false, false);
    }

    private boolean isRefreshDue() {
        // Worked example: a load finished at 100000 ms and the check runs at 170000 ms. The
        // difference of 70000 is at least 60000, so a refresh is due. At 150000 ms the difference
        // of 50000 is not.
        return SystemClock.elapsedRealtime() - lastRefreshTime >= 60000L; // 60s
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    private void initBinders() {
        // Hands the shared feed list to the adapter before registration; registration order does
        // not matter because binders are chosen by item class.
        adapter.setItems(feedItems);
        // banner
        bannerBinder = new PartyFeedBannerBinder(this, getPageTag());
        adapter.register(PartyFeedBannerBean.class, bannerBinder);
        // menu
        menuBinder = new PartyFeedMenuBinder(this, this.getPageTag());
        adapter.register(PartyFeedMenuBean.class, menuBinder);
        // room
        adapter.register(PartyFeedRoomBean.class, new PartyFeedRoomBinder(getRoomType(), getPageTag(), this));
        // deeplink
        adapter.register(PartyFeedDeeplinkBean.class, new PartyFeedDeeplinkBinder());
        // live entrance
        liveEntranceBinder = new PartyFeedLiveEntranceBinder(getPageTag());
        adapter.register(PartyFeedLiveEntrance.class, liveEntranceBinder);
        // ranking entrance
        rankingBinder = new PartyFeedRankingBinder(getPageTag());
        adapter.register(PartyFeedRankingEntrance.class, rankingBinder);
        // multi voice entrance
        multiVoiceBinder = new PartyFeedMultiVoiceBinder(getPageTag());
        adapter.register(PartyFeedMultiVoiceEntrance.class, multiVoiceBinder);
        // voice challenge
        voiceChallengeBinder = new VoiceChallengeBinder(getPageTag());
        adapter.register(PartyFeedVoiceChallengeEntrance.class, voiceChallengeBinder);
    }

    private void subscribeOnlineEvents() {
        // Events are observed on the main thread because the handler touches binders that update
        // views. The subscription goes through addDisposable, which hands it to the base class.
        addDisposable(RxBus.getInstance().toObservable(EntranceEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleOnlineEvent));
    }

    private void handleOnlineEvent(EntranceEvent event) {
        // Each event type value is routed to exactly one binder, and any other value is ignored.
        switch (event.type) {
            case 1:
                liveEntranceBinder.refresh();
                break;
            case 2:
                rankingBinder.refresh();
                break;
            case 3:
                multiVoiceBinder.refresh();
                break;
            case 4:
                voiceChallengeBinder.resumeIfNeeded();
                break;
        }
    }

    @Override
    public String getPageName() {
        return this.getPageTag();
    }

    protected void initViews() {
        setupRecyclerView();
        // The pull gesture and the warning view both lead back to the presenter, through onRefresh
        // and reload.
        refreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
        refreshLayout.setOnRefreshListener(this::onPullToRefresh);
        contentContainer.setWarningClickListener(this::onWarningClick);
    }

    private void onPullToRefresh() {
        onRefresh();
    }

    private void onWarningClick(View v) {
        reload();
    }

    private void setupRecyclerView() {

        // The grid has two spans. Full-width items take both, while room cards take one each, so
        // they sit two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2); // 网格控件
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An empty list, an out-of-range position or a null item all fall back to full
                // width, so the lookup never indexes past the list.
                if (feedItems == null || feedItems.size() == 0) {
                    return 2;
                }
                if (position >= feedItems.size()) {
                    return 2;
                }
                Object item = feedItems.get(position);
                if(item==null){
                    return 2;
                }
                // Example: with a banner at 0, a menu at 1 and rooms after them, positions 0 and 1
                // each fill a row, and rooms 2 and 3 share the next row.
                if (item instanceof PartyFeedBannerBean || item instanceof PartyFeedMenuBean) {
                    return 2;
                }
                return 1;
            }
        });

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Horizontal and normal top spacing are zero. Only the first row of the list gets an
            // extra 6 dp on top.
            int horizontalSpacing = dpToPx(0);
            int topSpacing = dpToPx(0);
            int firstRowTopSpacing = dpToPx(6);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                outRect.top = topSpacing;
                outRect.right = outRect.left = horizontalSpacing;
                // Views whose position is outside the current list keep only the default offsets.
                if (feedItems.size() <= 0 || pos >= feedItems.size()) {
                    return;
                }
                Object item = feedItems.get(0);
                // The first row gets the extra gap only when the list starts directly with cards.
                // Positions 0 and 1 are the two cells of that first row in the two-span grid.
                if (pos < 2 && !(item instanceof PartyFeedBannerBean) && !(item instanceof PartyFeedMenuBean)) {
                    outRect.top = firstRowTopSpacing;
                }
            }

            private int dpToPx(float dp) {
                // Rounds up, so a fractional pixel value such as 6 dp at 1.5 density gives 9
                // pixels and any positive dp gives at least one pixel.
                return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
            }
        };

        rccList.setAdapter(adapter);
        rccList.setLayoutManager(layoutManager);
        rccList.addItemDecoration(itemDecoration);
        rccList.setLoadingListener(this);
        // When scrolling settles, the items on screen are re-bound.
        rccList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleItems();
                }
            }
        });
        // Passes 0 to the list's load-more setting, which TypeRecyclerView applies before calling
        // onLoadMore.
        rccList.setLoadMoreBesideNum(0);
    }

    private void loadVisibleItems() {
        if (rccList == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = rccList.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so this check passes for the
        // grid set up in setupRecyclerView.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        List<?> items = adapter.getItems();
        if (items == null) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        int start = llm.findFirstVisibleItemPosition();
        int end = llm.findLastVisibleItemPosition();
        // The last visible index is capped at the list size. An index that still falls past the
        // end throws inside the loop below and is skipped by the catch.
        end = Math.min(end, items.size());
        // Both finders return NO_POSITION (-1) when nothing is laid out, which stops the pass.
        if (start < 0 || end < 0) {
            return;
        }
        for (int i = start; i <= end; i++) {
            try {
                Object item = items.get(i);
                RecyclerView.ViewHolder holder = rccList.findViewHolderForAdapterPosition(i);
                // Only positions that have both an attached view holder and a non-null item are
                // bound again, through the adapter, on their existing holders.
                if (holder != null && item != null) {
                    adapter.onBindViewHolder(holder, i);
                }
            } catch (Exception e) {
                // skip positions that cannot be bound
                continue;
            }

        }
        // Runs after the pass even if every position was skipped.
        LogManager.INSTANCE.uploadLogAsync();
    }

    @Override
    public void onRefresh() {
        // 刷新
        getPresenter().reload(false);
    }

    @Override
    public void onLoadMore() {
        // Triggered by the loading listener registered in setupRecyclerView.
        getPresenter().loadMore();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Feed Presenter Delegate
    ///////////////////////////////////////////////////////////////////////////

    public PartyFeedPresenter getPresenter() {
        // Created lazily on first use, so every caller through this method shares one presenter
        // for the fragment's lifetime.
        if (presenter == null) {
            presenter = new PartyFeedPresenter(this, getRoomType());
        }
        return presenter;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Action Listeners
    ///////////////////////////////////////////////////////////////////////////


    @OnClick(R.id.search_bar)

    public void onSearchBarClick() {
        ActivityJumpUtil.startSearchRoom(getContext());
        // Logs the search click under this page's tag with no extra fields.
        EventLogger.getInstance().logEvent(getPageTag(), "search", "", null);
    }

    @Override
    public void onItemClick(View view, Object item, Object... payload) {
        if (item == null) return;
        if (item instanceof PartyFeedRoomBean) {
            // When the network is down, a single one-button dialog is shown and the click goes no
            // further. If that dialog is already showing, the click is ignored rather than opening
            // another.
            if (isAdded() && !NetworkUtil.isNetworkAvailable(view.getContext())) {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = DialogUtils.showOneButtonDialog(view.getContext(), "",
                        ResourceUtils.getString(R.string.party_no_network_tips),
                        ResourceUtils.getString(R.string.OK),
                        this::onNoNetworkDialogClick);
                if (dialog != null) {
                    // Not cancelable, so the only way out is the button, whose handler also clears
                    // the field.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return;
            }
            PartyFeedRoomBean bean = (PartyFeedRoomBean) item;

            // Carries the room's rInfo and the page tag into both the click log and the room
            // screen.
            LogBypassBean logBypassBean = new LogBypassBean(bean.rInfo, getPageTag());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("room_id", bean.roomId);
            hashMap.put("room_index", bean.index);
            hashMap.put("people", bean.onlinePeopleCount);
            hashMap.put("container_type", "room_card");
            // The index field is the card's position in the list, while room_index comes from the
            // bean's own index.
            hashMap.put("index", bean.getPosInList());
            logBypassBean.fillMap(hashMap);
            EventLogger.getInstance().logEvent(getPageTag(), "room", "", hashMap);
            LogManager.INSTANCE.uploadLogAsync();

            Context context = getContext();
            List<Object> feedObjects = new ArrayList<>();
            // Takes a snapshot, so the room collection below reads a list that later feed updates
            // do not touch.
            feedObjects.addAll(feedItems);

            RoomBean roomBean = bean.toRoomBean();
            IntParcel entryType = new IntParcel();
            entryType.value = 1;

            // The queue is first given null and then the clicked page's rooms, both with entry
            // type 1. The start position is then the room's index within its page.
            PartyRoomQueue.INSTANCE.updateRooms((List<RoomBean>) null, entryType.value);
            PartyRoomQueue.INSTANCE.updateRooms(collectPageRooms(bean, feedObjects), entryType.value);
            PartyRoomQueue.INSTANCE.setPosition(bean.indexInPage);

            // The jump is skipped when the fragment has no context, but the queue and logs above
            // have already been updated.
            if (context != null) {
                ActivityJumpUtil.jumpToKtvRoom(
                        context,
                        roomBean,
                        LogRecordBean.obtain(getActivityPageName(), getActivityPageSource()),
                        logBypassBean,
                        entryType);
            }
            feedObjects.clear();
        }
    }

    private void onNoNetworkDialogClick(DialogInterface dialog, int which) {
        if (this.dialog != null) {
            // Clearing the field lets the next offline click show a fresh dialog.
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    private List<RoomBean> collectPageRooms(PartyFeedRoomBean clickedRoom, List<Object> objects) {
        int size = objects.size();
        int pageNumber = clickedRoom.pageNumber;
        List<RoomBean> list = new ArrayList<>();
        // Scanning starts where showMembers recorded this page's first room, or at 0 if that page
        // was never recorded.
        int start = pageStartIndex.get(clickedRoom.pageNumber, 0);
        boolean collected = false;
        for (int i = start; i < size; i++) {
            Object obj = objects.get(i);
            // Non-room items such as banners are skipped. The scan stops at the first room of
            // another page once at least one room of the clicked page has been collected. Example:
            // page 2 starts at index 10 and holds indexes 10 to 19, and index 20 is page 3. The
            // result is those ten rooms, in list order.
            if (obj instanceof PartyFeedRoomBean) {
                PartyFeedRoomBean temp = (PartyFeedRoomBean) obj;
                if (temp.pageNumber == pageNumber) {
                    list.add(temp.toRoomBean());
                    collected = true;
                } else if (collected) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 找到第一个PartyFeedRoomBean
     */
    @Nullable
    private PartyFeedRoomBean findFirstRoomBean(List<Object> list) {
        if (list == null) {
            return null;
        }
        // Returns the first room in list order, or null when the list is null or has no room;
        // showMembers uses it to learn a chunk's page number.
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof PartyFeedRoomBean) {
                return (PartyFeedRoomBean) item;
            }
        }
        return null;
    }

    @Override
    public void onBannerClick(PartyFeedBannerBean parent, BannerBean item) {
        // Clicks on banners with no URL do nothing and are not logged.
        if (!TextUtils.isEmpty(item.url)) {
            UrlRouter.INSTANCE.openUrl(getActivity(), item.url);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("banner_id", item.id);
            hashMap.put("container_type", "banner_card");
            // Index is the banner card's position in the list, not the sub-item's.
            hashMap.put("index", parent.getPosInList());
            EventLogger.getInstance().logEvent(getPageTag(), "banner_sub_item", "", hashMap);
        }
    }

    @Override
    public void onBannerShown(PartyFeedBannerBean parent, BannerBean item) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // 页面状态管理
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void applySwitches(boolean allowRefresh, boolean allowLoadMore) {
        // Ignored when the fragment is detached or its views are unbound.
        if (!isViewReady()) {
            return;
        }
        // The spinner is turned on only when both flags are true. Refresh not allowed disables the
        // pull gesture, and refresh allowed without load-more changes nothing.
        if (allowRefresh) {
            if (allowLoadMore) {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void toggleFlags(boolean noMoreLoadMore, boolean hasLoadMore) {
        if (!isViewReady()) {
            return;
        }
        // Marks a completed load for the 60-second staleness check.
        lastRefreshTime = SystemClock.elapsedRealtime();
        Logger2.debug(TAG, "上次刷新完成时间:" + lastRefreshTime);
        if (refreshLayout != null) {
            // Re-enables the pull gesture that applySwitches may have turned off, and stops its
            // spinner.
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }

        if (rccList != null) {
            // False hides the list's empty view and turns loading more off. True shows the empty
            // view and turns loading more on.
            if (!noMoreLoadMore) {
                rccList.hideEmpty();
                rccList.setLoadingMoreEnabled(false);
            } else {
                rccList.showEmpty();
                rccList.setLoadingMoreEnabled(true);
            }
            if (hasLoadMore) {
                rccList.stopRefreshing();
            }
            // The footer is reset on every call, whatever the flags.
            rccList.resetFooter();
        }
    }

    @Override
    public void refresh() {
        if (contentContainer == null) {
            return;
        }
        // Shows the container's empty state with the shared empty message, covering the whole
        // feed.
        contentContainer.setEmptyViewMsg(getString(R.string.common_empty_message));
        contentContainer.showEmpty();
    }

    @Override
    public void updateTitle(String title, String msg) {
        if (contentContainer == null) {
            return;
        }
        // An empty message keeps whatever connection text the container already had; the title is
        // shown either way.
        if (!TextUtils.isEmpty(msg)) {
            contentContainer.setWarningConnectMessage(msg);
        }
        contentContainer.showWarning(title);
    }

    public void reload() {
        // Switches the container to its loading state before asking the presenter to reload.
        loadData();
        getPresenter().reload(true);
    }

    @Override
    public void saveSetting(String title, String content) {
        if (contentContainer == null) {
            return;
        }
        // Same pattern as updateTitle, but ends in the container's error state instead of its
        // warning state.
        if (!TextUtils.isEmpty(content)) {
            contentContainer.setWarningConnectMessage(content);
        }
        contentContainer.showError(title);
    }

    @Override
    public void showMembers(List<Object> chunks, boolean reset) {

        // Chunks that arrive after the views are unbound are dropped without touching the list.
        if (rccList == null || contentContainer == null) return;
        if (reset) {
            // On reset the page offsets are cleared together with the items, so collectPageRooms
            // never reads offsets from an earlier list.
            feedItems.clear();
            pageStartIndex.clear();
        }
        // The page's start offset is the list size before the append. Example: 12 items are
        // present and a 10-item chunk whose first room is on page 3 arrives. pageStartIndex[3]
        // becomes 12, and the adapter is told 10 items were inserted at 12.
        PartyFeedRoomBean firstRoomBean = findFirstRoomBean(chunks);
        if (firstRoomBean != null) {
            int pos = feedItems.size();
            pageStartIndex.put(firstRoomBean.pageNumber, pos);
        }
        feedItems.addAll(chunks);
        if (reset) {
            adapter.notifyDataSetChanged();
        } else {
            int pos = feedItems.size() - chunks.size();
            adapter.notifyItemRangeInserted(pos, chunks.size());
        }
        // An empty chunk turns loading more off, so an empty page stops further load-more
        // requests.
        if (chunks.size() > 0) {
            rccList.setLoadingMoreEnabled(true);
        } else {
            rccList.setLoadingMoreEnabled(false);
        }
        if (contentContainer != null) {
            contentContainer.showContent();
        }
        // Re-binds visible items 100 ms later, once the new items have had time to lay out.
        // onDestroyView removes this callback.
        contentContainer.postDelayed(loadVisibleItemsTask, 100L);
    }

    private Runnable loadVisibleItemsTask = new Runnable() {

        @Override
        public void run() {
            loadVisibleItems();
        }
    };

    @Override
    public void loadData() {
        // Ignored when the fragment is detached or its views are unbound.
        if (!isViewReady()) {
            return;
        }
        contentContainer.showLoading();
    }

    private void updateBannerBinder(boolean visible) {
        if (bannerBinder == null) {
            return;
        }
        if (visible) {
            bannerBinder.resume();
        } else {
            bannerBinder.pause();
        }
    }

    public void attachPresenter(RoomControlContract.View2 presenter) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentContainer != null) {
            // Removes any pending delayed pass before the views are unbound, so the pass does not
            // run against a destroyed view.
            contentContainer.removeCallbacks(loadVisibleItemsTask);
        }
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Entrance binders are released only here, because they outlive the view and may still be
        // used until the fragment is destroyed.
        if (liveEntranceBinder != null) {
            liveEntranceBinder.release();
        }
        if (rankingBinder != null) {
            rankingBinder.release();
        }
        if (multiVoiceBinder != null) {
            multiVoiceBinder.release();
        }
        if (voiceChallengeBinder != null) {
            voiceChallengeBinder.stopSvga();
        }
        if(feedItems!=null){
            feedItems.clear();
        }
        if(pageStartIndex!=null){
            pageStartIndex.clear();
        }
        // The presenter is stopped only if one was ever created, since getPresenter would
        // otherwise create one just to stop it.
        if(presenter!=null){
            presenter.stop();
        }

    }

    private String getActivityPageName() {
        // The host activity must implement LogSource, or this cast throws. A detached fragment
        // reports the page name "main".
        LogSource activity = (LogSource) getActivity();
        if (activity == null) {
            return "main";
        }
        return activity.getCurrentPageName();
    }

    private String getActivityPageSource() {
        LogSource activity = (LogSource) getActivity();
        // A detached fragment reports an empty source name.
        if (activity == null) {
            return "";
        }
        return activity.getSourceName();
    }

    private boolean isViewReady() {
        // Used as the single guard for the presenter callbacks that touch views, because
        // refreshLayout is null after unbind.
        return isAdded() && refreshLayout != null;
    }

    private void deactivateBinders() {
        // Pausing the banner and stopping the entrance binders go together; activateBinders
        // reverses both.
        updateBannerBinder(false);
        stopBinders();
    }

    private void activateBinders() {
        updateBannerBinder(true);
        startBinders();
    }

    private void startBinders() {
        if (liveEntranceBinder != null) {
            liveEntranceBinder.start();
        }
        if (rankingBinder != null) {
            rankingBinder.start();
        }
        if (multiVoiceBinder != null) {
            multiVoiceBinder.start();
        }
        if (voiceChallengeBinder != null) {
            // The voice challenge binder plays and pauses its animation rather than using start
            // and stop like the others.
            voiceChallengeBinder.playSvga();
        }
    }

    private void stopBinders() {
        if (liveEntranceBinder != null) {
            liveEntranceBinder.stop();
        }
        if (rankingBinder != null) {
            rankingBinder.stop();
        }
        if (multiVoiceBinder != null) {
            multiVoiceBinder.stop();
        }
        if (voiceChallengeBinder != null) {
            voiceChallengeBinder.pauseSvga();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both the ViewPager visibility hint and show/hide transactions route to the same activate
        // and deactivate pair.
        if (isVisibleToUser) {
            activateBinders();
        } else {
            deactivateBinders();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activateBinders();
        } else {
            deactivateBinders();
        }
    }

    @Override
    public void onMenuClick(PartyFeedMenuBean.MenuBean menuBean) {
        if (menuBean == null) {
            return;
        }
        // Menu type 1 passes the deeplink to the presenter and falls back to a fixed room-link
        // template with a {roomid} placeholder when it is empty. Any other type opens the deeplink
        // directly.
        if (menuBean.menuType == 1) {
            String deeplink = TextUtils.isEmpty(menuBean.deepLink) ? "imy://party_room?roomId={roomid}" : menuBean.deepLink;
            presenter.joinQuickSolo(deeplink);
        } else {
            UrlRouter.INSTANCE.openUrl(getContext(), menuBean.deepLink);
        }
        String keyName = menuBean.menuName == null ? "" : menuBean.menuName;
        // The log key is the menu name lowercased with spaces turned into underscores, so "Quick
        // Match" is logged as "quick_match". A null name logs an empty key.
        String key = keyName.replace(" ", "_").toLowerCase();
        logOtherClick(key);
    }

    @Override
    public void showNotice(long roomId, String msg) {
        // Fills the {roomid} placeholder with the room id before opening the link; room 42 turns
        // "roomId={roomid}" into "roomId=42".
        UrlRouter.INSTANCE.openUrl(getContext(), msg.replace("{roomid}", "" + roomId));
    }

    private void logOtherClick(String name) {
        EventLogger.getInstance().logEvent(getPageTag(), "other", name, null);
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        // Made non-cancelable each time it is shown, so only hideLoading closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
