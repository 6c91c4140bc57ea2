/*
 * Wraps the adapter it is given in WrapAdapter, which lays out rows in this order: the refresh
 * header (when pull refresh is on), the header views, the adapter's items, and the load-more
 * footer (when loading more is on). dataObserver forwards the adapter's change notices with
 * positions shifted by the header count. Touch moves drive the refresh header and call the
 * listener's onRefresh. When scrolling settles with the last row in view, onScrollStateChanged
 * sets loadingData, shows the footer loading and calls onLoadMore. loadingData blocks further
 * loads until loadMoreComplete, setNoMore or refreshComplete clears it.
 */
package com.lorrenia.quasato.general.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with header views, pull-to-refresh at the top, a footer that loads more at the end, and
 * an empty view. The adapter given to it is wrapped so that headers and footer take their own
 * rows; {@link #getDataPosition(int)} turns a row back into the adapter's position.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * This list calls onRefresh from a pull or from setRefreshing(true), and onLoadMore when the
     * last row is in view at rest; the page ends either load through refreshComplete or
     * loadMoreComplete.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These are the view types of the rows this list owns, and header view i gets
     * TYPE_HEADER_FIRST + i. The wrapped adapter's own types must stay below 10000, or
     * onCreateViewHolder takes them for these rows.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;

    /**
     * The order of this list is the order of the header rows after the refresh header.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final ListItemView refreshHeader;
    private View footView;
    private View emptyView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private ScrollCallback scrollCallback;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    /**
     * -1 means no earlier touch point is known; onTouchEvent then takes the current point, so the
     * first move gives a delta of zero.
     */
    private float lastY = -1;
    /**
     * This is the scroll distance summed from onScrolled's dy since the last resetScrollState, and
     * it never goes below 0.
     */
    private int scrolledY;

    /**
     * Forwards the wrapped adapter's notices to wrapAdapter with positions moved down by
     * headerCount(), so the header rows keep their places. For example, with pull refresh on and
     * two header views, an insert at 0 becomes an insert at row 3.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            // The item count may have changed, so the empty view is checked again; range changes
            // and moves leave the count alone and skip this step.
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + headerCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // a list is vertical unless its page sets another layout manager (its header views are
        // inflated against it before that)
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(context));
        // The refresh header is a single view that is reused as the first row whenever pull
        // refresh is on.
        refreshHeader = new ListItemView(context);
        LoadMoreFooter footer = new LoadMoreFooter(context);
        // A new footer starts in the complete state, which keeps it hidden until a load starts.
        footer.setState(LoadMoreFooter.STATE_COMPLETE);
        footView = footer;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        // Turning pull refresh on or off adds or removes the first row and moves every other row,
        // so all rows are rebound.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning loading more off hides the footer, and through hasFooter it also drops the
        // footer row.
        if (!enabled) {
            showFooterState(LoadMoreFooter.STATE_COMPLETE);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setObservableRecyclerViewCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void addHeaderView(View view) {
        // The new header goes after the existing ones.
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public boolean hasHeader() {
        return !headerViews.isEmpty();
    }

    /** Replaces the footer row (a {@link LoadMoreFooter} shows the load states). */
    public void setFootView(View view) {
        footView = view;
        showFooterState(LoadMoreFooter.STATE_COMPLETE);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private int headerCount() {
        // The count includes the refresh header row as well as the header views.
        return headerViews.size() + (pullRefreshEnabled ? 1 : 0);
    }

    /** The wrapped adapter's position of a row (negative for a header). */
    public int getDataPosition(int rowPosition) {
        // For example, with pull refresh on and one header view, row 5 maps to position 3 and row
        // 0 gives -2.
        return rowPosition - headerCount();
    }

    /**
     * true shows the refresh header and asks the listener to refresh, unless a refresh runs
     * already (a list that shows refreshing from its own load is not asked again); false ends
     * refreshing.
     */
    public void setRefreshing(boolean refreshing) {
        // A request to refresh does nothing at all while pull refresh is off or no listener is
        // set.
        if (refreshing && pullRefreshEnabled && loadingListener != null) {
            if (refreshHeader.getState() == ListItemView.STATE_REFRESHING) {
                return;
            }
            refreshHeader.startRefreshing();
            loadingListener.onRefresh();
        } else if (!refreshing) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        // This also resets noMore through setNoMore(false), so a refreshed list can load more
        // again and its footer is hidden.
        refreshHeader.stopRefreshing();
        setNoMore(false);
    }

    /** true shows the footer loading (no other load more starts meanwhile); false ends it like loadMoreComplete. */
    public void setLoadingState(boolean loading) {
        if (loading) {
            // Setting loadingData keeps onScrollStateChanged from starting another load while this
            // one runs.
            loadingData = true;
            showFooterState(LoadMoreFooter.STATE_LOADING);
        } else {
            loadMoreComplete();
        }
    }

    /** Starts counting the scrolled distance that the scroll callback hears from the top again. */
    public void resetScrollState() {
        scrolledY = 0;
    }

    public void loadMoreComplete() {
        // noMore is left unchanged, so a list already marked as having no more still shows the end
        // line.
        loadingData = false;
        showFooterState(noMore ? LoadMoreFooter.STATE_NO_MORE : LoadMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        // This clears loadingData as well, so marking no more also ends a running load more.
        loadingData = false;
        this.noMore = noMore;
        showFooterState(noMore ? LoadMoreFooter.STATE_NO_MORE : LoadMoreFooter.STATE_COMPLETE);
    }

    /** Whether more rows follow (a paged list's next page): false shows the footer's no-more state. */
    public void setFollowState(boolean hasMore) {
        setNoMore(!hasMore);
    }

    private void showFooterState(int state) {
        // A footer that is not a LoadMoreFooter has no states of its own, so it shows only while
        // loading.
        if (footView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) footView).setState(state);
        } else if (footView != null) {
            footView.setVisibility(state == LoadMoreFooter.STATE_LOADING ? VISIBLE : GONE);
        }
    }

    private void updateEmptyView() {
        // Nothing is toggled until both an empty view and an adapter are set; setEmptyView and
        // setAdapter each call this method again.
        if (emptyView == null || wrapAdapter == null) {
            return;
        }
        // Only the wrapped adapter's items are counted, so a list with header views but no items
        // still counts as empty.
        boolean empty = wrapAdapter.inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // While the list is empty it hides itself, header rows included, and the empty view takes
        // its place.
        setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // Unregistering here stops the old adapter's notices from reaching the new wrapper.
            wrapAdapter.inner.unregisterAdapterDataObserver(dataObserver);
        }
        // Passing null gives a null wrapper, which leaves the list without an adapter.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(wrapAdapter);
        updateEmptyView();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The total is clamped at 0. For example, 30 px scrolled plus a dy of -50 gives 0, not
        // -20.
        scrolledY = Math.max(0, scrolledY + dy);
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(scrolledY);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loading more starts only at rest, with a listener set, loading more on, no load or
        // refresh running, and more data left.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled
                || noMore || refreshHeader.getState() == ListItemView.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = lastVisiblePosition(layoutManager);
        // The list needs a row past the headers, and its last row (the footer when shown) must be
        // in view. For example, with headerCount 2, ten items and the footer there are 13 rows, so
        // a last visible position of 12 starts a load.
        if (layoutManager != null && layoutManager.getItemCount() > headerCount()
                && last >= layoutManager.getItemCount() - 1) {
            loadingData = true;
            showFooterState(LoadMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    /**
     * GridLayoutManager is a LinearLayoutManager and so takes the first branch. A staggered grid
     * gives the largest last visible position over its spans. Any other manager gives -1, which
     * never starts a load.
     */
    private static int lastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : last) {
                max = Math.max(max, position);
            }
            return max;
        }
        return -1;
    }

    private boolean isOnTop() {
        // The refresh header has a parent only while its row is attached to the list, and the code
        // takes that as the list being at its top.
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This covers gesture streams where this view did not see ACTION_DOWN, so the first move
        // does not jump by the whole distance measured from -1.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves down the screen.
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && isOnTop() && loadingListener != null) {
                    // The header moves by half of the finger's distance.
                    refreshHeader.onMove(delta / 2);
                    // While the header has height and its state is below STATE_REFRESHING, the
                    // move is not passed to RecyclerView, so the list does not scroll under the
                    // pull.
                    if (refreshHeader.getHeight() > 0 && refreshHeader.getState() < ListItemView.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture, so the next touch starts a
                // fresh delta.
                lastY = -1;
                // The listener is asked to refresh when the gesture ends while the header's
                // canRefresh is true.
                if (pullRefreshEnabled && isOnTop() && loadingListener != null && refreshHeader.canRefresh()) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * This is the holder for the rows this list owns; onBindViewHolder and onViewRecycled never
     * pass these holders to the wrapped adapter.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows: the refresh header, the header views, the adapter's items, the footer.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        /**
         * The footer row exists only while loading more is on; showFooterState sets what shows
         * inside that row.
         */
        private boolean hasFooter() {
            return loadingMoreEnabled && footView != null;
        }

        @Override
        public int getItemCount() {
            // For example, pull refresh on, two header views, ten items and loading more on give 3
            // + 10 + 1 = 14 rows.
            return headerCount() + inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled && position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // This is the index among the header views once the refresh header row is skipped.
            int headerIndex = position - (pullRefreshEnabled ? 1 : 0);
            if (headerIndex < headerViews.size()) {
                return TYPE_HEADER_FIRST + headerIndex;
            }
            int dataPosition = position - headerCount();
            if (dataPosition < inner.getItemCount()) {
                return inner.getItemViewType(dataPosition);
            }
            // The only row left after the items is the footer.
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int dataPosition = position - headerCount();
            // Header and footer rows have no stable id.
            return dataPosition >= 0 && dataPosition < inner.getItemCount() ? inner.getItemId(dataPosition) : NO_ID;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each fixed row is one shared view, so it is taken out of its old parent before a
                // new holder wraps it, because Android does not allow a view that already has a
                // parent to be added to another one.
                return new FixedHolder(detach(refreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(detach(footView));
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + headerViews.size()) {
                return new FixedHolder(detach(headerViews.get(viewType - TYPE_HEADER_FIRST)));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int dataPosition = position - headerCount();
            // Fixed rows are not bound here, and data rows are bound at their position in the
            // wrapped adapter.
            if (!(holder instanceof FixedHolder) && dataPosition >= 0 && dataPosition < inner.getItemCount()) {
                inner.onBindViewHolder(holder, dataPosition);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int dataPosition = position - headerCount();
            if (!(holder instanceof FixedHolder) && dataPosition >= 0 && dataPosition < inner.getItemCount()) {
                inner.onBindViewHolder(holder, dataPosition, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // Headers and the footer span the full grid width, while data rows keep the span that
            // the earlier lookup gives at their own position in the wrapped adapter.
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) manager;
                GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int dataPosition = position - headerCount();
                        boolean data = dataPosition >= 0 && dataPosition < inner.getItemCount();
                        return data ? lookup.getSpanSize(dataPosition) : grid.getSpanCount();
                    }
                });
            }
            // The wrapped adapter is told of the attach as well.
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }
}
