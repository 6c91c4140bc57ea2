/*
 * Base holder that binds its subclass's @BindView fields to views in the row during construction.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class BindingViewHolder extends RecyclerView.ViewHolder {
    public BindingViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
