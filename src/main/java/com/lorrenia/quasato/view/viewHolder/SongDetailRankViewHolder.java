/*
 * Holds the daily rank container, its icon and the rank title of a song detail row. The
 * constructor binds all three through ButterKnife.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;

public class SongDetailRankViewHolder extends RecyclerView.ViewHolder {
    /**
     * Typed as a plain View, so any view class under this id is accepted.
     */
    @BindView(R.id.fl_daily_rank)
    public View flDailyRank;
    @BindView(R.id.iv_daily_rank)
    public ImageView ivDailyRank;
    @BindView(R.id.txt_song_rank_title)
    public TextView txtSongRankTitle;

    public SongDetailRankViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
