package com.lorrenia.live.module.gift.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The cells of one page of a panel grid ({@link com.lorrenia.live.module.gift.view.GiftGridView}):
 * subclasses make a cell's view and fill it from its item; the holder finds a cell's views once.
 */
public abstract class GiftBaseAdapter<T> {

    protected final Context context;
    private final List<T> items;

    public GiftBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Makes the view of the cell at position, filled with its item. */
    public View getView(int position, ViewGroup parent) {
        View view = onCreateItemView(LayoutInflater.from(context), position, parent);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        onBindItemView(view, getItem(position), holder);
        return view;
    }

    protected abstract View onCreateItemView(LayoutInflater inflater, int position, ViewGroup parent);

    public void onBindItemView(View view, T data, ViewHolder holder) {
    }

    /** A cell's views by id, each looked up once. */
    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
