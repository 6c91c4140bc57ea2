/*
 * Specializes the load-state base for sections that show a header. The constructor stores the
 * header id and turns the header row on, and the loading and failed hooks are sealed to the base
 * versions. Every content row gets view type 0, so subclasses supply only the content count,
 * holder and binding.
 */
package com.lorrenia.quasato.general.view.recyclerview.loadstate;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderLoadStateAdapter extends LoadStateAdapter {
    /**
     * Setting headerVisible makes getItemCount add one row for the header from the start.
     */
    public HeaderLoadStateAdapter(int headerId) {
        this.headerId = headerId;
        this.headerVisible = true;
    }

    @Override // com.lorrenia.quasato.general.view.recyclerview.loadstate.LoadStateAdapter
    public final void bindLoading(RecyclerView.ViewHolder holder) {
        super.bindLoading(holder);
    }

    @Override // com.lorrenia.quasato.general.view.recyclerview.loadstate.LoadStateAdapter
    public final RecyclerView.ViewHolder createLoadingHolder(View view) {
        return super.createLoadingHolder(view);
    }

    @Override // com.lorrenia.quasato.general.view.recyclerview.loadstate.LoadStateAdapter
    public final void bindFailed(RecyclerView.ViewHolder holder) {
        super.bindFailed(holder);
    }

    @Override // com.lorrenia.quasato.general.view.recyclerview.loadstate.LoadStateAdapter
    public final RecyclerView.ViewHolder createFailedHolder(View view) {
        return super.createFailedHolder(view);
    }

    @Override // com.lorrenia.quasato.general.view.recyclerview.loadstate.LoadStateAdapter
    public int getContentViewType(int position) {
        return 0;
    }
}
