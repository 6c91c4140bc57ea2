/*
 * Pins a copy of the nearest section header above the list's first visible row, drawn over the
 * list inside this frame. The list is the first RecyclerView child; its adapter is watched lazily
 * from update(), which runs on scroll, on layout, and (posted) after any adapter change or new
 * sticky view type. The pinned holder is made and bound through the adapter itself, reused while
 * the header's view type stays the same, and rebound only when the header position changes.
 */
package com.quavarex.lego.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds a list (a {@link RecyclerView} child) and pins the section header that the top row belongs
 * to over it. Which rows are headers is given by their view type ({@link #a(int)}; for a lego row,
 * its component's {@code getViewType()}). The pinned copy is made and bound by the list's own
 * adapter, and the next header pushes it up as it scrolls in.
 */
public class StickyHeaderRecyclerViewContainer extends FrameLayout {

    private final Set<Integer> stickyViewTypes = new HashSet<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder header;
    /**
     * Adapter position the pinned holder was last bound to; NO_POSITION forces the next update()
     * to rebind.
     */
    private int boundPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            update();
        }
    };

    /**
     * Any data change can shift positions or view types, so each callback drops the bound position
     * and posts a fresh update.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refresh();
        }
    };

    public StickyHeaderRecyclerViewContainer(@NonNull Context context) {
        super(context);
    }

    public StickyHeaderRecyclerViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderRecyclerViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rows of this view type are section headers, pinned while their section is on top. */
    public void a(int viewType) {
        stickyViewTypes.add(viewType);
        refresh();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first RecyclerView child is tracked; later ones are ignored.
        if (recyclerView == null && child instanceof RecyclerView) {
            recyclerView = (RecyclerView) child;
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
            // Unregisters the data observer from the old adapter and removes the pinned header.
            watch(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first visible position is only known after the list is laid out.
        update();
    }

    private void refresh() {
        boundPosition = RecyclerView.NO_POSITION;
        // Posted, so update() runs after the adapter change has been handled rather than inside
        // the observer callback.
        post(this::update);
    }

    private void watch(RecyclerView.Adapter next) {
        // Same adapter: keep the one observer registration instead of adding a second.
        if (adapter == next) {
            return;
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        adapter = next;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // The pinned holder came from the previous adapter, so it cannot be reused.
        removeHeader();
    }

    private boolean isSticky(int position) {
        // The bounds check also rejects NO_POSITION (-1) and positions past the end after
        // removals.
        return position >= 0 && position < adapter.getItemCount()
                && stickyViewTypes.contains(adapter.getItemViewType(position));
    }

    private void update() {
        if (recyclerView == null || stickyViewTypes.isEmpty()) {
            hideHeader();
            return;
        }
        // An adapter swapped on the list is only noticed here.
        watch(recyclerView.getAdapter());
        // Only a LinearLayoutManager gives the first visible position.
        if (adapter == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            hideHeader();
            return;
        }
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int headerPosition = RecyclerView.NO_POSITION;
        // Scans upward from the first visible row to the nearest header, e.g. first 7 with headers
        // at 3 and 9 pins 3; a first of NO_POSITION skips the loop.
        for (int position = first; position >= 0; position--) {
            if (isSticky(position)) {
                headerPosition = position;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            hideHeader();
            return;
        }
        int viewType = adapter.getItemViewType(headerPosition);
        // A different header view type needs a holder made for that type.
        if (header == null || header.getItemViewType() != viewType) {
            removeHeader();
            header = adapter.createViewHolder(this, viewType);
            // Added after the list, so it is drawn on top of it.
            addView(header.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (boundPosition != headerPosition) {
            adapter.bindViewHolder(header, headerPosition);
            boundPosition = headerPosition;
        }
        header.itemView.setVisibility(VISIBLE);
        // The next header, once it reaches the pinned one, pushes it up and out.
        float offset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position > headerPosition && isSticky(position)) {
                // With a 40 px header and the next header's top at 25, offset is -15; at 60 it is
                // min(0, 20) = 0.
                offset = Math.min(0, child.getTop() - header.itemView.getHeight());
                break;
            }
        }
        header.itemView.setTranslationY(offset);
    }

    private void hideHeader() {
        // Hidden rather than removed, so the holder can be shown again without being recreated.
        if (header != null) {
            header.itemView.setVisibility(GONE);
        }
    }

    private void removeHeader() {
        if (header != null) {
            removeView(header.itemView);
            header = null;
        }
        boundPosition = RecyclerView.NO_POSITION;
    }
}
