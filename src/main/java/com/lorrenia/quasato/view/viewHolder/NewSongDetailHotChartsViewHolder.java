/*
 * Holds the rank text, the badge avatar, the author name, the grade, the play count, a recording
 * area and a room-state label of one hot-charts row. ButterKnife binds all of them from the row's
 * ids in the constructor.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.RoomStateLabelView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class NewSongDetailHotChartsViewHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.itemHotChartsRankTv)
    public TextView itemHotChartsRankTv;
    @BindView(R.id.itemHotChartsHeadIv)
    public BadgeAvatarView itemHotChartsHeadIv;
    @BindView(R.id.itemHotChartsAuthorTv)
    public UserNameView itemHotChartsAuthorTv;
    @BindView(R.id.txt_song_grade)
    public TextView txtSongGrade;
    @BindView(R.id.txt_play_num)
    public TextView txtPlayNum;
    /**
     * Kept as a plain View, so only View methods such as visibility or click handling apply to it.
     */
    @BindView(R.id.ll_recording)
    public View llRecording;
    @BindView(R.id.cs_room_state_label)
    public RoomStateLabelView roomStateLabel;

    public NewSongDetailHotChartsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
