/*
 * Holds a section's load state together with header and footer flags and ids, and turns them into
 * a row count and a bind dispatch for a host adapter. getItemCount gives one placeholder row while
 * loading or failed and the content count once loaded, plus one row for each visible header or
 * footer. bindState routes a holder to the loading, content or failed hook by the same state.
 * Subclasses supply the content count, types, holders and binding.
 */
package com.lorrenia.quasato.general.view.recyclerview.loadstate;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadStateAdapter {
    /**
     * Starts as LOADED, so a new instance reports its content rows rather than a placeholder.
     */
    private LoadState state = LoadState.LOADED;
    boolean contentVisible = true;
    boolean headerVisible = false;
    boolean footerVisible = false;
    Integer headerId;
    Integer footerId;
    private Integer loadingId;
    private Integer failedId;

    public enum LoadState {
        LOADING,
        LOADED,
        FAILED
    }

    /**
     * Package-private, so only classes in this package can extend it; they also set the
     * package-private flags and ids directly.
     */
    LoadStateAdapter() {
    }

    public final LoadState getState() {
        return this.state;
    }

    public final boolean isContentVisible() {
        return this.contentVisible;
    }

    public final boolean isHeaderVisible() {
        return this.headerVisible;
    }

    public final boolean isFooterVisible() {
        return this.footerVisible;
    }

    public final Integer getHeaderId() {
        return this.headerId;
    }

    public final Integer getFooterId() {
        return this.footerId;
    }

    public final Integer getLoadingId() {
        return this.loadingId;
    }

    public final Integer getFailedId() {
        return this.failedId;
    }

    public abstract int getContentCount();

    public abstract int getContentViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateContentHolder(ViewGroup parent, int viewType);

    public void onContentAttached(RecyclerView.ViewHolder holder) {
    }

    public abstract void onBindContent(RecyclerView.ViewHolder viewHolder, int position);

    public void onContentDetached(RecyclerView.ViewHolder holder) {
    }

    /**
     * Each default wraps the view in a SectionAdapter.StateViewHolder; subclasses override these
     * to use their own holder.
     */
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new SectionAdapter.StateViewHolder(view);
    }

    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new SectionAdapter.StateViewHolder(view);
    }

    public RecyclerView.ViewHolder createLoadingHolder(View view) {
        return new SectionAdapter.StateViewHolder(view);
    }

    public RecyclerView.ViewHolder createFailedHolder(View view) {
        return new SectionAdapter.StateViewHolder(view);
    }

    public void bindLoading(RecyclerView.ViewHolder holder) {
    }

    public void bindFailed(RecyclerView.ViewHolder holder) {
    }

    public final void bindState(RecyclerView.ViewHolder holder, int position) {
        // The position is handed to onBindContent unchanged; it is not adjusted here for a visible
        // header.
        switch (this.state) {
            case LOADING:
                bindLoading(holder);
                break;
            case LOADED:
                onBindContent(holder, position);
                break;
            case FAILED:
                bindFailed(holder);
                break;
            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    public final int getItemCount() {
        int count;
        // Ordinals follow declaration order: 0 is LOADING, 1 is LOADED and 2 is FAILED. Example:
        // LOADED with 5 content rows, header shown and footer hidden gives 5 + 1 + 0 = 6, while
        // FAILED with both shown gives 3.
        int i = this.state.ordinal();
        if (i == 0 || i == 2) {
            count = 1;
        } else if (i == 1) {
            count = getContentCount();
        } else {
            throw new IllegalStateException("Invalid state");
        }
        return count + (this.headerVisible ? 1 : 0) + (this.footerVisible ? 1 : 0);
    }
}
