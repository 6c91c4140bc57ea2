/*
 * Shows one category of live rooms as a two-column grid whose banner, section-title and
 * empty-placeholder rows span both columns, with the presenter supplied by a subclass through
 * createPresenter. onCreate reads the category id, builds the presenter and registers it as a
 * lifecycle observer; onViewCreated then wires the list, binders and refresh controls. The
 * presenter answers through setItems, onLoadError, setHasMoreData and the two completion
 * callbacks, which stamp the time onPrimaryChanged checks before an automatic refresh. Banner
 * autoplay follows visibility, pause, resume and view teardown.
 */
package com.lorrenia.livelib.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.livelib.LiveNavigator;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveCommentTitleBean;
import com.lorrenia.livelib.bean.LiveHomeBannerBean;
import com.lorrenia.livelib.bean.LiveListEmptyBean;
import com.lorrenia.livelib.contract.LiveHallContract;
import com.lorrenia.livelib.holder.LiveHallBannerBinder;
import com.lorrenia.livelib.holder.LiveHallBinder;
import com.lorrenia.livelib.holder.LiveHallEmptyBinder;
import com.lorrenia.livelib.holder.LiveHallTitleBinder;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.live.model.LiveModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底层的 基础界面
 */

public abstract class LiveHallBaseFragment extends BaseFragment3 implements LiveHallContract.CategoryView, LiveHallBinder.OnLiveClickListener {
    /**
     * Gap in pixels converted from 7dp once at class load; applyItemOffsets puts it on one side of
     * a live cell and on both sides of banner and empty rows.
     */
    private static final int itemSpacing = DensityUtils.dp2px(7.0f);

    /**
     * Two-column grid manager used by initViews; it turns off predictive item animations and
     * prints any exception from scrolling or laying out children instead of letting it propagate,
     * reporting 0 pixels scrolled when a scroll fails. As a GridLayoutManager it is also a
     * LinearLayoutManager, which bindVisibleItems checks for.
     */
    public class RecyclerViewNoBugLinearLayoutManager extends GridLayoutManager {
        RecyclerViewNoBugLinearLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler,
                     RecyclerView.State state) {
            int scrolled = 0;
            try {
                scrolled = super.scrollVerticallyBy(dx, recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scrolled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created only once, in initViews, so it survives view recreation; pauseBanners returns early
     * while it is still null.
     */
    private MultiTypeAdapter adapter = null;
    /**
     * Rows of the list; setItems clears and refills this same list rather than replacing it,
     * because the span lookup and item decoration read this field by position.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Stays -1 when the fragment has no arguments; sent to the presenter as a string and logged
     * with room clicks.
     */
    private int categoryId = -1;
    private SwipeRefreshLayout refreshLayout;
    protected LiveHallContract.CategoryPresenter presenter;
    /**
     * Builds the span rule and, on first call, also creates itemDecoration, so it must run before
     * addItemDecoration in initViews or that call would receive null.
     */
    private GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

            // Full width (2 spans) for the position just past the last item and for banner, title
            // and empty rows, 1 span otherwise. Example: items [banner, title, live, live] give
            // spans 2, 2, 1, 1, and position 4 gets 2.
            @Override
            public int getSpanSize(int position) {
                return (position != items.size()
                                && (position >= items.size() || !(items.get(position) instanceof LiveHomeBannerBean))
                                && (position >= items.size() || !(items.get(position) instanceof LiveCommentTitleBean))
                                && (position >= items.size() || !(items.get(position) instanceof LiveListEmptyBean)))
                        ? 1 : 2;
            }
        };
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    applyItemOffsets(outRect, position);
                }
            };
        }
        return spanSizeLookup;
    }
    /**
     * No insets at the position after the last item, a 6dp top gap for positions 0 and 1, and side
     * gaps chosen by row type and layout direction; subclasses may override since the decoration
     * only forwards each child's adapter position here.
     */
    protected void applyItemOffsets(Rect outRect, int position) {
        if (position == items.size()) {
            outRect.right = 0;
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            return;
        }
        if (position < 2) {
            outRect.top = DensityUtils.dp2px(6.0f);
        } else {
            outRect.top = 0;
        }
        Object item = items.get(position);
        if (item instanceof LiveCommentTitleBean) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (item instanceof LiveModel) {
            // A live cell is treated as the second of a pair only when it is not first, follows
            // another live cell and has showPath 2. Example left-to-right: [title, A(showPath 2),
            // B(showPath 2)] gives A left 7dp, right 0, and B left 0, right 7dp; right-to-left
            // mirrors both.
            boolean isPreviewGridType;
            if (position <= 0 || !(items.get(position - 1) instanceof LiveModel) || ((LiveModel) item).showPath != 2) {
                isPreviewGridType = false;
            } else {
                isPreviewGridType = true;
            }
            if (isPreviewGridType) {
                if (ResourceUtils.isRtl()) {
                    outRect.left = itemSpacing;
                    outRect.right = 0;
                } else {
                    outRect.left = 0;
                    outRect.right = itemSpacing;
                }
            } else if (ResourceUtils.isRtl()) {
                outRect.left = 0;
                outRect.right = itemSpacing;
            } else {
                outRect.left = itemSpacing;
                outRect.right = 0;
            }
        } else {
            outRect.right = itemSpacing;
            outRect.left =itemSpacing;
        }
    }

    private boolean userVisible; // 窗口是否对用户可见
    /**
     * Set by onLoadError for every kind except 3; while set, onRefreshStart switches the container
     * to loading instead of showing the list's refresh spinner.
     */
    private boolean hasError = false;
    private int displayPosition = -1;
    private TypeRecyclerView recyclerView;
    /**
     * elapsedRealtime of the last refresh or load completion; it starts at 0, so before any
     * completion isRefreshExpired is already true once the device has been up a minute.
     */
    private long lastRefreshTime;
    ContentContainer contentContainer;
    private RecyclerView.ItemDecoration itemDecoration;
    private static final long REFRESH_DIFF_TIME = 60 * 1000;//刷新间隔时间

    /**
     * Accepts the presenter untyped and casts it, so any other type throws ClassCastException.
     */
    public void setPresenter(Object presenter) {
        bindPresenter((LiveHallContract.CategoryPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_live_hall, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.live_hall_recycler_view);
        contentContainer = view.findViewById(R.id.content_container);
        initViews();
    }

    /**
     * Runs before onViewCreated, so the presenter exists by the time the list and its listeners
     * are wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    private void initPresenter() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt returns 0 for an absent key, so arguments without CATEGORY_ID give 0,
            // while no arguments at all keep -1.
            categoryId = bundle.getInt("CATEGORY_ID");
        }
        bindPresenter(createPresenter(String.valueOf(categoryId)));
        getLifecycle().addObserver(presenter);
    }

    private void initViews() {
        if (adapter == null) {
            adapter = new MultiTypeAdapter();
        }
        // The list's own pull-to-refresh and load-more start off; swiping goes through
        // refreshLayout, and setHasMoreData turns load-more on when more pages exist.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadMoreBesideNum(0);

        adapter.setItems(items);
        final RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(createSpanSizeLookup());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The live binder gets this fragment, which implements its click listener, and the preview
        // flag from isPreviewEnabled.
        adapter.register(LiveModel.class, new LiveHallBinder(this, this,isPreviewEnabled()));
        adapter.register(LiveHomeBannerBean.class, new LiveHallBannerBinder(this, getSource()));

        adapter.register(LiveCommentTitleBean.class, new LiveHallTitleBinder());

        adapter.register(LiveListEmptyBean.class, new LiveHallEmptyBinder());
        adapter.setShowFooter(false);
        // The warning button shown by onLoadError switches the container to loading and refreshes.
        contentContainer.setWarningClickListener(v -> onWarningClick(v));
        recyclerView.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    bindVisibleItems();
                }
            }
        });
        refreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color));
        refreshLayout.setOnRefreshListener(this::refreshData);
    }

    private void onWarningClick(View v) {
        showContent();
        refreshData();
    }
    /**
     * Reports each visible row that has a bound view holder to the adapter's onItemVisible, then
     * starts an asynchronous log upload; a first position of -1 (no children laid out) skips the
     * pass, and an exception for one position is ignored so the rest are still reported.
     */
    private void bindVisibleItems()
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            List<?> itemList = adapter.getItems();
            if(itemList==null) return;

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = Math.min(linearLayoutManager.findLastVisibleItemPosition(), itemList.size());
            if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    try {
                        Object item = itemList.get(i);
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && item != null) {
                            adapter.onItemVisible(viewHolder, item);
                        }
                    } catch (Exception ignored) {
                        // 忽略bind的时候的报错
                    }
                }
                LogManager.INSTANCE.uploadLogAsync();
            }
        }
    }
    protected void refreshData() {
        presenter.refresh();
    }

    protected void loadMore() {
        presenter.loadMore();
    }

    /**
     * Subclasses build their presenter for the string form of categoryId, for example "-1" when
     * there were no arguments.
     */
    public abstract LiveHallContract.CategoryPresenter createPresenter(String cat_id);

    /**
     * Index 1 shows a network warning with a reload button and a toast, 2 shows the no-live empty
     * view, 3 only toasts the message (or a default when empty) and clears hasError, and any other
     * value shows an API-error warning.
     */
    @Override
    public void onLoadError(short index, String message) {
        hasError = true;
        if(index == 1) {
            contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_network_error));
            contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload));
            ToastUtilsKt.showLongToast(ResourceUtils.getString(R.string.network_error));
        } else if(index == 2) {
            showNoLive();
        } else if(index == 3){
            hasError = false;
            ToastUtilsKt.showLongToast(TextUtils.isEmpty(message) ? ResourceUtils.getString(R.string.network_error) : message);
        } else {
            contentContainer.showWarning(ResourceUtils.getString(R.string.party_feed_api_error));
            contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.online_list_reload));
            ToastUtilsKt.showLongToast(ResourceUtils.getString(R.string.network_error));
        }
    }

    /**
     * Puts the container into its loading state; setItems reveals the content once non-empty items
     * arrive.
     */
    @Override
    public void showContent() {
        contentContainer.showLoading();
    }

    public void showNoLive() {
        if(contentContainer == null) return;
        contentContainer.setEmptyViewMsg(getString(R.string.live_nolive));
        contentContainer.showEmpty();
    }

    /**
     * Pushes the primary flag and the last visibility hint to the presenter.
     */
    @Override
    public void onPrimaryChanged(boolean isPrimary) {
        super.onPrimaryChanged(isPrimary);
        presenter.setPrimary(isPrimary);
        presenter.setUserVisible(userVisible);
        // Example: last completion at 100000 ms and now 170000 ms gives 70000 >= 60000, so
        // autoRefresh runs; at 150000 ms it would not.
        if (isPrimary == false && isRefreshExpired())
            //刷新时间到了,就主动刷新
            autoRefresh();
    }

    //当前页面是否获得焦点,包括切换fragment的时候
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        userVisible = isVisible;
        // The hint can arrive before onCreate has built the presenter, hence the null check; the
        // value is still kept in userVisible for onPrimaryChanged.
        if(presenter != null) {
            presenter.setUserVisible(isVisible);
        }
        pauseBanners(!isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        pauseBanners(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseBanners(true);
    }

    /**
     * Load-more follows hasMore; with no more data and an empty list the list's empty view is
     * hidden, and with more data it is shown.
     */
    @Override
    public void setHasMoreData(boolean hasMore) {
        recyclerView.setLoadingMoreEnabled(hasMore);
        if (!hasMore) {
            if(items.isEmpty()) {
                recyclerView.hideEmpty();
            }

        } else {
            recyclerView.showEmpty();
        }
    }

    /**
     * Stamps the time for isRefreshExpired, re-enables swipe refresh and stops both the swipe
     * spinner and the list's own refresh indicator.
     */
    @Override
    public void onRefreshComplete() {
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        recyclerView.stopRefreshing();
        recyclerView.resetFooter();
    }

    /**
     * Does nothing unless the fragment is attached and has a presenter; scrolls to the top before
     * refreshing.
     */
    public void autoRefresh() {
        if (isAdded()) {
            if(presenter != null) {
                Logger2.info(getLogTag(), "超出指定时间:" + REFRESH_DIFF_TIME + ",自动刷新");
                recyclerView.scrollToPosition(0);
                presenter.refresh();
            }
        }
    }

    /**
     * True once at least REFRESH_DIFF_TIME ms of elapsedRealtime have passed since
     * lastRefreshTime; elapsedRealtime keeps counting during deep sleep, so time asleep counts
     * too.
     */
    private boolean isRefreshExpired() {
        long time = SystemClock.elapsedRealtime();
        return (time - lastRefreshTime) >= REFRESH_DIFF_TIME;
    }

    @Override
    public void onLoadComplete() {
        lastRefreshTime = SystemClock.elapsedRealtime();
        recyclerView.resetFooter();
    }

    public void bindPresenter(LiveHallContract.CategoryPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the rows, stores the position, notifies a full change and shows content only for a
     * non-empty list; visibility reporting is posted 100 ms later so the new rows have been laid
     * out.
     */
    @Override
    public void setItems(List<Object> items, int position) {
        this.items.clear();
        this.items.addAll(items);
        displayPosition = position;
        adapter.notifyDataSetChanged();
        if (!CollectionUtils.isEmpty(items)) {
            contentContainer.showContent();
        }
        recyclerView.postDelayed(() -> bindVisibleItems(),100);
    }

    /**
     * Either way a refresh is then requested from the presenter.
     */
    @Override
    public void onRefreshStart() {
        if (hasError) {
            showContent();
        } else {
            recyclerView.setRefreshing(true);
        }
        refreshData();
    }

    /**
     * With no network it only toasts, neither opening the room nor logging the click.
     */
    @Override
    public void onLiveClick(LiveModel model, int position) {
        if(!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtilsKt.showToastResId(R.string.network_error);
            return;
        }
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger2.debug("LiveHallActivity", "position=" + position + "; LiveModel=" + JsonUtils.toJson(model));
        }

        LogBypassBean bean = new LogBypassBean(model.rInfo, getCurrentPageName(), String.valueOf(position));
        // Rooms with is_lakh 1 open their deep_link through the URL router; others open the live
        // room with this category id, the bypass bean and the page name.
        if (1 == model.is_lakh) {
            String url = model.deep_link;
            UrlRouter.INSTANCE.openUrl(getContext(), url);
        } else {
            LiveNavigator.openLiveRoom(getContext(), model, String.valueOf(getCategoryId()), bean, getCurrentPageName());
        }
        // Position is logged as both position_id and index, live_id as both live_id and room_id;
        // broadcaster_id appears only when the room has a creator.
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", model.live_id);
        params.put("is_lakh", model.is_lakh);
        if (model.creator != null) {
            params.put("broadcaster_id", model.creator.userID);
        }
        params.put("position_id", position); // 当前itme 的位置
        params.put("category_id", categoryId); // 当前频道的ID
        params.put("room_id", model.live_id); // 房间的ID
        params.put("room_index", model.index); // 房间内部的排序
        params.put("tag", model.label); // 标签
        params.put("people", model.online_users);
        params.put("index", position); // 位置索引
        params.put("container_type", "live_room");
        bean.fillMap(params);
        EventLogger.getInstance().log(getCurrentPageName(), "room", null, params);
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Subclasses override to enable preview in LiveHallBinder; read once, when initViews registers
     * that binder.
     */
    protected Boolean isPreviewEnabled()
    {
       return false;
    }

    @Override
    public void onDestroyView() {
        pauseBanners(true);
        super.onDestroyView();
    }

    /**
     * Pauses or resumes every banner binder on the adapter; returns early when called before
     * initViews, as setUserVisibleHint can be.
     */
    public void pauseBanners(boolean pause) {
        if(adapter == null) return;
        for (ItemViewBinder binder : adapter.getBinders()) {
            if (binder instanceof LiveHallBannerBinder) {
                LiveHallBannerBinder bannerBinder = (LiveHallBannerBinder) binder;
                if(pause) {
                    bannerBinder.pauseBanner();
                } else {
                    bannerBinder.resumeBanner();
                }
            }
        }
    }
}
