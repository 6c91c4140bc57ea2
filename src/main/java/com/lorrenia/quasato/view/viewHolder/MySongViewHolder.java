/*
 * Holds seven views of one song row: a background image, song and singer names, a gold count, a
 * sing button, and uploader and sing-count texts. The public constructor binds them through
 * ButterKnife from the row's ids.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;

public class MySongViewHolder extends RecyclerView.ViewHolder {
    @BindView (R.id.following_user_photo)
    public ImageView songBgImg;
    @BindView (R.id.following_user_name)
    public TextView songName;
    @BindView (R.id.mysong_singer_name)
    public TextView singerName;
    @BindView (R.id.sing_gold_count)
    public TextView singGoldCount;
    @BindView (R.id.btn_follower_follow)
    public TextView singBtn;
    @BindView (R.id.mysongs_item_uploader)
    public TextView uploaderView;
    @BindView (R.id.mysongs_item_count)
    public TextView singCountView;

    /**
     * Passes a null row to the superclass and binds nothing.
     */
    protected MySongViewHolder() {
        super(null);
    }

    /**
     * Binding needs every id below to be present in itemView.
     */
    public MySongViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
