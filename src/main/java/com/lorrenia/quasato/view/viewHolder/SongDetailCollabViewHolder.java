/*
 * Holds ten views of a collab song row: user name and avatar, song name, right-hand button and
 * play area, cover image, grade, play count, room-state label and a hashtag description. The
 * constructor binds them all through ButterKnife.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.RoomStateLabelView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;
import com.lorrenia.quasato.user.view.UserNameView;

public class SongDetailCollabViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.txt_user_name)
    public UserNameView name;
    @BindView(R.id.txt_song_name)
    public TextView txtSongName;
    @BindView(R.id.tv_right_btn)
    public TextView tvRightBtn;
    /**
     * Typed as a plain View, so callers reach only View methods on it.
     */
    @BindView(R.id.ll_play_right)
    public View llPlayRight;
    @BindView(R.id.img_recording_cover)
    public ImageView imgRecordingCover;
    @BindView(R.id.txt_song_grade)
    public TextView txtSongGrade;
    @BindView(R.id.txt_play_num)
    public TextView txtPlayNum;
    @BindView(R.id.cs_room_state_label)
    public RoomStateLabelView roomStateLabel;
    @BindView(R.id.img_user_icon)
    public BadgeAvatarView imgUserIcon;
    /**
     * tvDesc must be a HashTagView in the row layout for the typed bind to succeed.
     */
    @BindView(R.id.tv_desc)
    public HashTagView tvDesc;

    /**
     * Binding here needs all ten ids to exist in itemView with the declared types.
     */
    public SongDetailCollabViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
