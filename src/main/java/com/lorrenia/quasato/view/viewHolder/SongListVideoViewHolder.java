/*
 * Holds the views of one video item in a song list, including cover, names, counts, description
 * and user fields. The public constructor binds them through ButterKnife, which fills them via
 * SongListVideoViewHolder_ViewBinding.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;

/**
 * Shares the user icon and user name ids with the music holder, and shareCount comes from
 * tv_info_like_time. The view constructor binds the fields.
 */
public class SongListVideoViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_info_like_fav_num)
    public TextView favCount;
    @BindView(R.id.tv_info_like_time)
    public TextView shareCount;
    @BindView(R.id.tv_follow_list_user_name)
    public TextView userName;
    @BindView(R.id.iv_follow_user_icon)
    public CircleImageView userPic;
    @BindView(R.id.item_video_bg)
    public ImageView videoBg;
    @BindView(R.id.tv_info_like_des)
    public HashTagView videoDesc;
    @BindView(R.id.follow_list_video_singername)
    public TextView videoSingername;
    @BindView(R.id.follow_list_video_songname)
    public TextView videoSongname;
    @BindView(R.id.tv_info_like_listen_num)
    public TextView viewCount;

    /**
     * Protected and binds nothing, so the annotated fields keep their null defaults.
     */
    protected SongListVideoViewHolder() {
        super(null);
    }

    public SongListVideoViewHolder(View itemView) {
        super(itemView);
        // All nine ids must exist in itemView with the declared classes, or binding throws
        // IllegalStateException.
        ButterKnife.bind(this, itemView);
    }
}
