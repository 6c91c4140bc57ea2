/*
 * Binds the load-more footer row of a multitype RecyclerView list. The no-more flag, bottom flag
 * and background colour live in fields. Each setter stores its value so later footers start with
 * it, and also pushes it to the footer kept from the latest createViewHolder call. On each bind,
 * bindHolder reapplies the no-more flag and colour to that kept footer.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.general.view.recyclerview.LoadMoreFooter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

/**
 * 加载更多
 */
public class LoadingViewBinder extends ItemViewBinder {


    /**
     * Static, so one value is shared by every binder instance and handed to each footer as it is
     * created.
     */
    private static int progressStyle = -1;
    /**
     * Only the footer from the most recent createViewHolder call is kept; the setters and
     * bindHolder update that one view.
     */
    private LoadMoreFooter footer;
    private boolean noMore = false;
    private boolean showBottom = false;
    /**
     * Integer.MIN_VALUE means no colour was chosen, so the footer's own background is left alone;
     * passing that exact value to setBackgroundColor is treated the same way.
     */
    private int backgroundColor = Integer.MIN_VALUE;

    /**
     * The casts hold only for holders made by createViewHolder and for LoadingModel items;
     * anything else throws ClassCastException.
     */
    @Override
    protected void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHolder((LoadingViewHolder) holder, (LoadingModel) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected LoadingViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                 @NonNull ViewGroup parent) {
        footer = new LoadMoreFooter(parent.getContext());
        footer.setProgressStyle(progressStyle);
        footer.setNoMore(noMore);
        footer.setShowBottom(showBottom);

        if (backgroundColor != Integer.MIN_VALUE) {
            footer.setBackgroundColor(backgroundColor);
        }
        return new LoadingViewHolder(footer);

    }

    protected void bindHolder(@NonNull LoadingViewHolder holder, @NonNull LoadingModel item) {
        // Goes through setNoMore so the stored flag is pushed again to the kept footer.
        setNoMore(noMore);
        if (item != null && backgroundColor != Integer.MIN_VALUE) {
            footer.setBackgroundColor(backgroundColor);
        }
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (footer != null && this.backgroundColor != Integer.MIN_VALUE) {
            footer.setBackgroundColor(backgroundColor);
        }
    }

    public LoadMoreFooter getFooter() {
        return footer;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadMoreFooter footer;

        LoadingViewHolder(View itemView) {
            super(itemView);
            footer = (LoadMoreFooter) itemView;
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        if (footer != null) {
            footer.setNoMore(this.noMore);
        }
    }

    /**
     * Stored like setNoMore, so that footers created later show the bottom the same way.
     */
    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        if (footer != null) {
            footer.setShowBottom(showBottom);
        }
    }
}
