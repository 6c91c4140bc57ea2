/*
 * Adds pull-to-refresh and load-more on top of RecyclerView and reports both to a LoadingListener.
 * setAdapter takes only a MultiTypeAdapter and, when that adapter asks for them, registers a
 * PaddingViewBinder as refresh header and a LoadingViewBinder as footer. getRefreshHeader and
 * getFooter read their views through those binders, so both are null before setAdapter. Touch
 * moves at the top drag the header, and release may call onRefresh. Scroll-state changes run
 * loadMoreIfNeeded, which sets isLoadingMore until finishLoadMore, updateFooterState,
 * setLoadingMore(false) or resetFooter clears it.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorrenia.quasato.general.view.recyclerview.ListItemView;
import com.lorrenia.quasato.general.view.recyclerview.LoadMoreFooter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.loading.LoadingModel;
import com.lorrenia.quasato.general.view.recyclerview.multitype.loading.LoadingViewBinder;
import com.lorrenia.quasato.general.view.recyclerview.multitype.padding.PaddingModel;
import com.lorrenia.quasato.general.view.recyclerview.multitype.padding.PaddingViewBinder;

import java.util.ArrayList;

@Deprecated
public class TypeRecyclerView extends RecyclerView {
    private static final String TAG = TypeRecyclerView.class.getSimpleName();
    /**
     * Set only by setAdapter; disableLoadMore, showEmpty, hideEmpty and loadMoreIfNeeded use it,
     * so setAdapter must have run first.
     */
    private MultiTypeAdapter adapter;
    private Runnable autoRefreshTask;
    private boolean canShowRefresh;
    private ArrayList<View> extraViews;
    private LoadingViewBinder footerAdapter;
    private boolean isLoadingMore;
    /**
     * -1 means no gesture is being tracked; onTouchEvent re-seeds it from the next event.
     */
    private float lastTouchY;
    /**
     * Number of rows before the last one at which loading starts; see the example in
     * loadMoreIfNeeded.
     */
    private int loadMoreBesideNum;
    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled;
    /**
     * Read when the auto refresh task runs, not when it is scheduled.
     */
    private boolean needLoading;
    private boolean noMoreData;
    /**
     * Touch handling drags or refreshes the header only while this is 1, the constructor's value.
     */
    private int pullMode;
    private boolean pullRefreshEnabled;
    public PaddingViewBinder refreshHeaderAdapter;
    /**
     * Running sum of the vertical scroll offsets passed to onScrolled.
     */
    private int scrolledDistance;
    private MultiTypeAdapter spareAdapter;

    public interface LoadingListener {
        void onLoadMore();

        void onRefresh();
    }

    public TypeRecyclerView(Context context) {
        this(context, null);
    }

    public TypeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.isLoadingMore = false;
        this.noMoreData = false;
        this.extraViews = new ArrayList<>();
        this.lastTouchY = -1.0f;
        this.pullRefreshEnabled = true;
        this.loadingMoreEnabled = true;
        this.pullMode = 1;
        this.spareAdapter = null;
        this.refreshHeaderAdapter = null;
        this.footerAdapter = null;
        this.canShowRefresh = false;
        this.loadMoreBesideNum = 4;
        this.scrolledDistance = 0;
        this.needLoading = true;
        // Checks needLoading at run time, so setIsNeedLoading(false) within the 700 ms delay keeps
        // the header from starting.
        this.autoRefreshTask = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (TypeRecyclerView.this.needLoading) {
                    TypeRecyclerView.this.startRefreshing();
                }
            }
        };
        init();
    }

    public void finishLoadMore(boolean hasMore) {
        updateFooterState(hasMore, false);
    }

    /**
     * Always ends the current load. A LoadMoreFooter gets state 0 while more data remains, and
     * isError is then ignored; otherwise it gets 1 on error or 2 without one. Any other footer
     * view is hidden. Example: hasMore false with isError true gives state 1.
     */
    public void updateFooterState(boolean hasMore, boolean isError) {
        this.isLoadingMore = false;
        this.noMoreData = !hasMore;
        if (getFooter() != null) {
            if (getFooter() instanceof LoadMoreFooter) {
                if (this.noMoreData) {
                    ((LoadMoreFooter) getFooter()).setState(isError ? 1 : 2);
                } else {
                    ((LoadMoreFooter) getFooter()).setState(0);
                }
            } else {
                getFooter().setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a page that starts its own loads: while loading, the footer shows it and no other load
     * more starts; finishLoadMore ends it.
     */
    public void setLoadingMore(boolean loading) {
        this.isLoadingMore = loading;
        // Only a LoadMoreFooter is switched to state 0; passing false changes no footer.
        if (loading && getFooter() instanceof LoadMoreFooter) {
            ((LoadMoreFooter) getFooter()).setState(0);
        }
    }

    public void resetFooter() {
        // Clearing both flags lets the next scroll start a load again; the footer is hidden
        // whatever its type.
        this.isLoadingMore = false;
        this.noMoreData = false;
        if (getFooter() != null) {
            getFooter().setVisibility(View.GONE);
        }
    }

    /**
     * Puts a LoadMoreFooter in state 3 and hides any other footer; stopRefreshing calls this on
     * every stop.
     */
    private void showFooterNoMore() {
        if (getFooter() == null) {
            return;
        }
        if (getFooter() instanceof LoadMoreFooter) {
            ((LoadMoreFooter) getFooter()).setState(3);
        } else {
            getFooter().setVisibility(View.GONE);
        }
    }

    private void startRefreshing() {
        if (getRefreshHeader() != null) {
            getRefreshHeader().startRefreshing();
        }
    }

    public void stopRefreshing() {
        // Cancels a pending auto refresh first, so it cannot restart the header after this stop.
        removeCallbacks(this.autoRefreshTask);
        if (getRefreshHeader() != null) {
            getRefreshHeader().stopRefreshing();
        }
        showFooterNoMore();
    }

    public void setRefreshViewBg(int bg) {
        PaddingViewBinder paddingViewBinder = this.refreshHeaderAdapter;
        if (paddingViewBinder != null) {
            paddingViewBinder.setBackgroundColor(bg);
        }
    }

    public void setFooterBg(int bg) {
        LoadingViewBinder loadingViewBinder = this.footerAdapter;
        if (loadingViewBinder != null) {
            loadingViewBinder.setBackgroundColor(bg);
        }
    }

    private void init() {
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setCanShowRefresh(boolean canSHowRefresh) {
        this.canShowRefresh = canSHowRefresh;
    }

    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public void setLoadingMoreShowBottom(final boolean show) {
        LoadingViewBinder loadingViewBinder = this.footerAdapter;
        if (loadingViewBinder != null) {
            loadingViewBinder.setShowBottom(show);
        }
        // The binder gets the flag at once, but the footer view is read again when the posted
        // runnable runs and is updated only if it is a LoadMoreFooter at that point.
        post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (TypeRecyclerView.this.getFooter() != null && (TypeRecyclerView.this.getFooter() instanceof LoadMoreFooter)) {
                    ((LoadMoreFooter) TypeRecyclerView.this.getFooter()).setShowBottom(show);
                }
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any other adapter, null included, throws. The binders are registered before
        // super.setAdapter, and each call creates new ones that replace the earlier references.
        if (adapter instanceof MultiTypeAdapter) {
            MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) adapter;
            this.adapter = multiTypeAdapter;
            if (multiTypeAdapter.hasRefreshHeader()) {
                this.refreshHeaderAdapter = new PaddingViewBinder();
                multiTypeAdapter.register(PaddingModel.class, this.refreshHeaderAdapter);
            }
            if (multiTypeAdapter.hasFooter()) {
                this.footerAdapter = new LoadingViewBinder();
                multiTypeAdapter.register(LoadingModel.class, this.footerAdapter);
            }
            super.setAdapter(multiTypeAdapter);
            return;
        }
        throw new IllegalArgumentException("adapter must be MultiTypeAdapter");
    }

    public void disableLoadMore() {
        // Turns off the adapter's load more and this view's pull refresh; loadingMoreEnabled on
        // this view stays as it was.
        this.adapter.setLoadMoreEnabled(false);
        setPullRefreshEnabled(false);
    }

    public void showEmpty() {
        this.adapter.setEmpty(true);
    }

    public void hideEmpty() {
        // Unlike showEmpty, this also refreshes the whole list through notifyDataSetChanged.
        this.adapter.setEmpty(false);
        this.adapter.notifyDataSetChanged();
    }

    public void setLoadMoreBesideNum(int num) {
        this.loadMoreBesideNum = num;
    }

    public ListItemView getRefreshHeader() {
        PaddingViewBinder paddingViewBinder = this.refreshHeaderAdapter;
        if (paddingViewBinder == null) {
            return null;
        }
        return paddingViewBinder.getListItemView();
    }

    public View getFooter() {
        LoadingViewBinder loadingViewBinder = this.footerAdapter;
        if (loadingViewBinder != null) {
            return loadingViewBinder.getFooter();
        }
        return null;
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Every change of scroll state, settling to idle included, rechecks load more.
        loadMoreIfNeeded();
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds the reference from the first event after a reset, so a move with no prior down
        // yields a delta of 0.
        if (this.lastTouchY == -1.0f) {
            this.lastTouchY = e.getRawY();
        }
        switch (e.getAction()) {
            // Action 0 is MotionEvent.ACTION_DOWN and 2 is ACTION_MOVE.
            case 0:
                this.lastTouchY = e.getRawY();
                break;
            case 2:
                // The drag is halved, so a 40 px downward move passes 20 to onMove. It reaches the
                // header only when the first completely visible row is 0 under a
                // LinearLayoutManager or its GridLayoutManager subclass.
                float deltaY = e.getRawY() - this.lastTouchY;
                this.lastTouchY = e.getRawY();
                if (isAtTop() && this.pullRefreshEnabled && this.pullMode == 1 && getRefreshHeader() != null) {
                    getRefreshHeader().onMove(deltaY / 2.0f);
                    break;
                }
                break;
            // Up, cancel and any other action end the gesture. onRefresh is called only if the
            // header's state is 1 or more, it reports canRefresh and a listener is set.
            default:
                this.lastTouchY = -1.0f;
                if (getRefreshHeader() != null && getRefreshHeader().getState() >= 1 && this.pullRefreshEnabled && this.pullMode == 1) {
                    if (getRefreshHeader() != null && getRefreshHeader().canRefresh() && this.loadingListener != null) {
                        this.loadingListener.onRefresh();
                    }
                    break;
                }
                break;
        }
        // The event always goes on to RecyclerView, so normal scrolling keeps working.
        return super.onTouchEvent(e);
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        this.scrolledDistance += dy;
    }

    public void loadMoreIfNeeded() {
        // A missing listener, a load already running or disabled load more stops the check before
        // any layout work.
        if (this.loadingListener == null || this.isLoadingMore || !this.loadingMoreEnabled) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int lastVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // A staggered grid reports one last position per span, and the largest is taken.
            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(into);
            lastVisibleItemPosition = findMaxPosition(into);
        } else {
            // Any other layout manager is cast to LinearLayoutManager.
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Example: with loadMoreBesideNum 4 and getItemCount() at 20, loading starts once
        // lastVisibleItemPosition reaches 15. It is also skipped while the refresh header's state
        // is 3 or higher.
        if (layoutManager.getChildCount() > 0 && !this.noMoreData && layoutManager.getItemCount() >= layoutManager.getChildCount() && lastVisibleItemPosition >= layoutManager.getItemCount() - this.loadMoreBesideNum - 1 && (getRefreshHeader() == null || (getRefreshHeader() != null && getRefreshHeader().getState() < 3)) && this.adapter.canLoadMore()) {
            // Marked before the listener runs, so scroll events during onLoadMore cannot start a
            // second load.
            this.isLoadingMore = true;
            if (getFooter() != null) {
                if (getFooter() instanceof LoadMoreFooter) {
                    ((LoadMoreFooter) getFooter()).setState(0);
                } else {
                    getFooter().setVisibility(View.VISIBLE);
                }
            }
            this.loadingListener.onLoadMore();
        }
    }

    private int findMaxPosition(int[] positions) {
        // Starts from the first span, as the array has one slot per span. Example: [7, 9, 8] gives
        // 9.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private boolean isAtTop() {
        // A StaggeredGridLayoutManager or an empty list never counts as at top.
        return (getLayoutManager() instanceof LinearLayoutManager) && ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setRefreshing(final boolean refreshing) {
        // Runs on a later pass of the UI queue and acts only if pull refresh or canShowRefresh is
        // on at that time.
        post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (TypeRecyclerView.this.pullRefreshEnabled || TypeRecyclerView.this.canShowRefresh) {
                    if (refreshing) {
                        TypeRecyclerView.this.startRefreshing();
                    } else {
                        TypeRecyclerView.this.stopRefreshing();
                    }
                }
            }
        });
    }

    public void scheduleAutoRefresh() {
        if (this.pullRefreshEnabled || this.canShowRefresh) {
            // Removing first leaves at most one pending task, so repeated calls start the refresh
            // 700 ms after the last call.
            removeCallbacks(this.autoRefreshTask);
            postDelayed(this.autoRefreshTask, 700L);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending auto refresh from running after the view leaves the window.
        removeCallbacks(this.autoRefreshTask);
    }

    public void setIsNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
    }
}
