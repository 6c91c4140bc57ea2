package com.quavarex.lego;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link LegoComponent} (holder first, then model), under the name that the app's rows use.
 */
public abstract class d_2<VH extends RecyclerView.ViewHolder, M> extends LegoComponent<VH, M> {
}
