/*
 * Holds the root linear layout and an inner frame container of a collab-charts ad row. The
 * constructor binds both through ButterKnife, so the container can be filled with other views once
 * the holder exists.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;

public class SongDetailCollabChartsMagicAdViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.ll_root_item_song_detail_collab_charts)
    public LinearLayout llRoot;
    @BindView(R.id.fl_container_item_song_detail_collab_charts)
    public FrameLayout flContainer;

    public SongDetailCollabChartsMagicAdViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
