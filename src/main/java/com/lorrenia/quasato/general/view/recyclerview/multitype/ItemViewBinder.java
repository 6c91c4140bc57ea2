/*
 * Base for a binder of one item type: it creates that type's view holder, binds items, and offers
 * no-op hooks for clicks, recycling and attach/detach. Binding runs bindWithPayloads, then
 * bindItem, then onBindViewHolder, so a subclass may override at any step. Position and type come
 * from the holder's adapter position and the owning MultiTypeAdapter.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {
    MultiTypeAdapter adapter;
    List<?> items;

    /**
     * Binds the item; binders override this or its other form, onBindViewHolder.
     */
    protected void bindItem(VH vh, T t) {
        onBindViewHolder(vh, t);
    }

    protected void onBindViewHolder(VH holder, T item) {
    }

    protected abstract VH onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /**
     * Payloads are ignored by default, so every payload call does a full bind.
     */
    protected void bindWithPayloads(VH holder, T item, List<Object> payloads) {
        bindItem(holder, item);
    }

    protected void onItemClicked(VH holder, T item) {
    }

    protected void onViewRecycled(VH holder) {
    }

    protected boolean onFailedToRecycle(VH holder) {
        return false;
    }

    protected void onViewAttached(VH holder) {
    }

    protected void onViewDetached(VH holder) {
    }

    protected final int getPosition(RecyclerView.ViewHolder holder) {
        // Gives RecyclerView.NO_POSITION (-1) when the holder has no current adapter position.
        return holder.getAdapterPosition();
    }

    public int getItemPosition(RecyclerView.ViewHolder holder) {
        return getPosition(holder);
    }

    public int getItemType(RecyclerView.ViewHolder holder) {
        int position = getPosition(holder);
        return getAdapter().getItemType(position);
    }

    protected final MultiTypeAdapter getAdapter() {
        return this.adapter;
    }
}
