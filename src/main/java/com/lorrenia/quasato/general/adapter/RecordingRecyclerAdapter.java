package com.lorrenia.quasato.general.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of recordings: a row for each (made by the subclass), and a footer row after them unless
 * the subclass turns it off.
 */
public abstract class RecordingRecyclerAdapter<T> extends SongRecyclerAdapter<T> {

    private static final int TYPE_FOOTER = -1;

    public RecordingRecyclerAdapter(Context context) {
        super(context);
    }

    /** Whether a footer row follows the recordings. */
    protected boolean isFooterEnabled() {
        return true;
    }

    /** Makes a recording's row. */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return position < getDataList().size() ? 0 : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return getDataList().size() + (isFooterEnabled() ? 1 : 0);
    }
}
