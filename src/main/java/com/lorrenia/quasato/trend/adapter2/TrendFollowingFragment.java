package com.lorrenia.quasato.trend.adapter2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.LazyLoadFragment;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.utils.ToastUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.general.list.VisibilityAware;
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel;
import com.lorrenia.quasato.view.presenter.BindingAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feed tab of the trend screen (the base of every feed tab): a pulled-to-refresh list that its
 * presenter (a TrendContract.TrendListPresenter) fills. The tab loads when the pager first shows
 * it, loads more near the end of the list, and warms the image cache of the rows just below the
 * screen. Subclasses give the presenter, the list adapter (onStopCapture) and their own rows.
 */
public abstract class TrendFollowingFragment extends LazyLoadFragment implements TrendContract.TrendView, VisibilityAware {

    /** Rows below the last visible one whose covers are preloaded. */
    private static final int PRELOAD_AHEAD = 4;
    /** Load more once the last visible row is this close to the end. */
    private static final int LOAD_MORE_THRESHOLD = 5;

    protected BasePresenter<?> mPresenter;
    private BindingAdapter adapter;
    private RecyclerView recyclerView;
    private ContentContainer contentContainer;
    private SwipeRefreshLayout refreshLayout;
    private boolean loaded = false;
    private boolean visible = false;

    /** Whether the feed tabs warm the image cache of upcoming rows (remote switch). */
    public static boolean isPreloadOpen() {
        return RemoteConfigManager.INSTANCE.getFlag("player_cfg_allow_preload");
    }

    public abstract BasePresenter<?> createPresenter();

    /** The list's presenter, made on first use (a pager may hand the page its tab before onCreate). */
    public TrendContract.TrendListPresenter getPresenter() {
        if (mPresenter == null) mPresenter = createPresenter();
        return (TrendContract.TrendListPresenter) mPresenter;
    }

    /** The list's adapter; the default registers no rows. */
    public BindingAdapter onStopCapture() {
        return new BindingAdapter(getPresentGroup());
    }

    /** Handed to the list's presenter components as their extra: this page. */
    public Object getPresentGroup() {
        return this;
    }

    public int getLayoutResId() {
        return R.layout.fragment_trend_following;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** True for a list that is not pulled to refresh. */
    public boolean isHeaderHidden() {
        return false;
    }

    @Nullable
    public String getTabName() {
        return null;
    }

    @Nullable
    @Override
    public String getSubPageName() {
        String tab = getTabName();
        return tab != null ? tab : getCurrentPageName();
    }

    /** Extra entries of the list's log params. */
    public Map<String, Object> getExtraParams() {
        return new HashMap<>();
    }

    /** The page and source of this tab plus its extra params, for the rows' logs. */
    public Map<String, Object> getLogParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", getPageName());
        params.put("source", getSourceName());
        params.putAll(getExtraParams());
        return params;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) mPresenter = createPresenter();
        adapter = onStopCapture();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.trend_recycler);
        contentContainer = view.findViewById(R.id.trend_content_container);
        refreshLayout = view.findViewById(R.id.trend_refresh);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && shouldLoadMore()) {
                    getPresenter().loadData();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) preloadAhead();
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setEnabled(!isHeaderHidden());
            refreshLayout.setOnRefreshListener(() -> getPresenter().setRefreshEnabled(false));
        }
        ((BasePresenter<MvpView>) mPresenter).attachView(this);
        // the pager's first page is shown without a page change: its adapter marks it visible to the user
        if (getUserVisibleHint()) visible = true;
        if (visible && !loaded) load();
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView(false);
        super.onDestroyView();
    }

    @Override
    public void onVisible(boolean saveState) {
        super.onVisible(saveState);
        visible = true;
        if (!loaded && getView() != null) load();
        onVisibleChanged(true);
        onShow();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        visible = false;
        onVisibleChanged(false);
    }

    /** The first load, from the cache where there is one. */
    private void load() {
        loaded = true;
        contentContainer.showLoading();
        getPresenter().setRefreshEnabled(true);
    }

    /** The pager has shown (true) or hidden (false) this tab. */
    public void onVisibleChanged(boolean visible) {
    }

    /** The tab has been shown. */
    public void onShow() {
    }

    /** Shown again without a change: as onShow. */
    public void onShowAware() {
        onShow();
    }

    /** Closes what the tab has open; true when something was closed. */
    public boolean handleExpand() {
        return false;
    }

    /** Whether the tab took the back press (closed something). */
    public boolean isConsumed() {
        return handleExpand();
    }

    @Override
    public void refresh() {
        refreshCurrentPage(true);
    }

    @Override
    public void refreshCurrentPage(boolean reload) {
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        if (reload && mPresenter != null) {
            showRefreshing();
            getPresenter().setRefreshEnabled(false);
        }
    }

    public void showRefreshing() {
        if (refreshLayout != null && !isHeaderHidden()) refreshLayout.setRefreshing(true);
    }

    public void showEmptyView() {
        contentContainer.showEmpty();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ContentContainer getContentContainer() {
        return contentContainer;
    }

    public BindingAdapter getAdapter() {
        return adapter;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public int getLastVisibleItemPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public boolean shouldLoadMore() {
        int last = getLastVisibleItemPosition();
        return last >= 0 && last >= adapter.getItemCount() - LOAD_MORE_THRESHOLD && getPresenter().hasMore();
    }

    public boolean isPreloadEnabled() {
        return isPreloadOpen();
    }

    /** First row fully shown. */
    public int getPreloadStartIndex() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /** Last row fully shown. */
    public int getPreloadEndIndex() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /** First row partly shown. */
    public int getPreloadImageStart() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /** Last row partly shown. */
    public int getPreloadImageEnd() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /** Warms the image cache with the covers of the rows just below the screen. */
    private void preloadAhead() {
        if (!isPreloadEnabled() || getContext() == null) return;
        int last = Math.max(getPreloadImageEnd(), getPreloadEndIndex());
        if (last < 0) return;
        List<Object> items = adapter.getItems();
        for (int i = last + 1; i <= last + PRELOAD_AHEAD && i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof TrendBaseTweetViewModel)) continue;
            String url = coverUrl(((TrendBaseTweetViewModel) item).tweetBean);
            if (url != null) ImageLoader2.with(getContext()).load(url).preload();
        }
    }

    @Nullable
    private static String coverUrl(@Nullable TweetBean tweet) {
        if (tweet == null) return null;
        if (tweet.repost != null) return coverUrl(tweet.repost);
        if (tweet.videos != null && !tweet.videos.isEmpty()) return tweet.videos.get(0).cover;
        if (tweet.images != null && !tweet.images.isEmpty()) return tweet.images.get(0).url;
        if (tweet.recoding != null && tweet.recoding.getRecording() != null) {
            return tweet.recoding.getRecording().cover_image;
        }
        return null;
    }

    // ---- TrendContract.TrendView

    @Override
    public void showContent(@Nullable Object model) {
        int index = adapter.getItems().indexOf(model);
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    @Override
    public void showError(@NonNull String errorMessage, @Nullable String traceId, @Nullable Boolean isShowErrorToast) {
        contentContainer.setWarningButtonText(traceId);
        contentContainer.setWarningClickListener(v -> refresh());
        contentContainer.showWarning(errorMessage);
    }

    @Override
    public void showNetWorkError(@NonNull String errorMessage, @Nullable String traceId, @Nullable Boolean isShowErrorToast) {
        showError(errorMessage, traceId, isShowErrorToast);
    }

    /** A page loaded by load-more; it is in the list through appendItems. */
    @Override
    public void showItems(@NonNull List<Object> items) {
        preloadAhead();
    }

    /** The whole list, after the presenter's models changed. */
    @Override
    public void appendItems(@NonNull List<Object> items, boolean hasMore) {
        adapter.b(items);
    }

    @Override
    public void showTabIndicator(boolean show, int tabIndex) {
    }

    @Override
    public void showMessage(@NonNull String message) {
        ToastUtils.showToast(message);
    }

    /** A refresh ended. */
    @Override
    public void hideProgress() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /** The first load is on its way or done: the list shows. */
    @Override
    public void showLoadingComplete() {
        contentContainer.showContent();
    }

    @Nullable
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showEmpty() {
        showEmptyView();
    }

    @Override
    public void hideEmpty() {
        contentContainer.showContent();
    }

    /** Rows arrived: the list shows in place of any state view. */
    @Override
    public void showRetry() {
        contentContainer.showContent();
    }

    /** A load-more page arrived. */
    @Override
    public void onRefresh4() {
    }

    /** The refresh brought nothing new. */
    @Override
    public void stopRefresh() {
        hideProgress();
    }
}
