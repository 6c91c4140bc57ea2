/*
 * Holds the root LinearLayout and inner FrameLayout of a hot-charts ad row. The constructor binds
 * both by id through ButterKnife, so the row must contain both ids with those classes.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;

public class SongDetailHotChartsMagicAdViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.fl_container_item_song_detail_hot_charts)
    public FrameLayout flContainer;
    @BindView(R.id.ll_root_item_song_detail_hot_charts)
    public LinearLayout llRoot;

    public SongDetailHotChartsMagicAdViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
