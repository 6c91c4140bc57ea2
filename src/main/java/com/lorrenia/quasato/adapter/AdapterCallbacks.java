/*
 * Holds its own copy of the rows in mItems, replaced in one go by setData, and reports row taps to
 * an optional listener. The tap handler is set when a row's view is attached and reads the
 * holder's position at tap time, so it stays right after rows move.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mItems whose rows report taps (the items and the tapped position) to an
 * AdapterItemClickListener. Subclasses make and bind the rows.
 */
public abstract class AdapterCallbacks<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface AdapterItemClickListener {
        void onItemClick(List<Object> items, int position);
    }

    protected final Context mContext;
    /**
     * setData copies the elements into this final list, so later changes to the caller's list
     * don't reach the adapter. A null argument leaves the list empty.
     */
    protected final List<T> mItems = new ArrayList<>();
    protected final AdapterItemClickListener mListener;

    public AdapterCallbacks(Context context, AdapterItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void setData(List<T> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        // With no listener, rows get no tap handling at all.
        if (mListener == null) return;
        holder.itemView.setOnClickListener((View v) -> {
            // The position is read at tap time, and NO_POSITION (during a pending layout change)
            // is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The double cast exposes the live list as List<Object> without copying, so the
                // listener sees the adapter's own items.
                mListener.onItemClick((List<Object>) (List<?>) mItems, position);
            }
        });
    }
}
