/*
 * Holds the avatar, author name and time views of a new-recording row. The constructor binds all
 * three ids through ButterKnife.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class SongDetailNewRecordingViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.itemNewRecordingAuthorTv)
    public UserNameView itemNewRecordingAuthorTv;
    @BindView(R.id.itemNewRecordingHeadIv)
    public AvatarView itemNewRecordingHeadIv;
    @BindView(R.id.itemNewRecordingTimeTv)
    public TextView itemNewRecordingTimeTv;

    public SongDetailNewRecordingViewHolder(View view) {
        super(view);
        // The row must contain all three ids with the declared classes, or binding throws.
        ButterKnife.bind(this, view);
    }
}
