package com.quavarex.lego;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link LegoComponent} whose type arguments name the model first, then the holder.
 */
public abstract class ItemDelegate<M, VH extends RecyclerView.ViewHolder> extends LegoComponent<VH, M> {
}
