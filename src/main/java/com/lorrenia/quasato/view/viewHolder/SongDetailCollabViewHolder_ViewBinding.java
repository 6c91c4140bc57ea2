/*
 * Fills the view fields of a SongDetailCollabViewHolder from a row view and clears them again. The
 * constructor looks up ten ids in the row and stores each result in the matching holder field.
 * unbind nulls those same ten fields once, and any later call throws.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.RoomStateLabelView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;
import com.lorrenia.quasato.user.view.UserNameView;

public class SongDetailCollabViewHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by the first unbind. Null here is the signal that the
     * bindings are already cleared.
     */
    private SongDetailCollabViewHolder target;

    public SongDetailCollabViewHolder_ViewBinding(SongDetailCollabViewHolder songDetailCollabViewHolder, View view) {
        this.target = songDetailCollabViewHolder;
        // Each lookup throws IllegalStateException, naming the field from the quoted text, if the
        // id is absent from the row or the found view is not of the given class. A failure
        // part-way leaves the fields assigned before it still set.
        songDetailCollabViewHolder.imgUserIcon = Utils.findRequiredViewAsType(view, R.id.img_user_icon, "field 'imgUserIcon'", BadgeAvatarView.class);
        songDetailCollabViewHolder.name = Utils.findRequiredViewAsType(view, R.id.txt_user_name, "field 'name'", UserNameView.class);
        songDetailCollabViewHolder.tvDesc = Utils.findRequiredViewAsType(view, R.id.tv_desc, "field 'tvDesc'", HashTagView.class);
        songDetailCollabViewHolder.imgRecordingCover = Utils.findRequiredViewAsType(view, R.id.img_recording_cover, "field 'imgRecordingCover'", ImageView.class);
        songDetailCollabViewHolder.txtSongName = Utils.findRequiredViewAsType(view, R.id.txt_song_name, "field 'txtSongName'", TextView.class);
        songDetailCollabViewHolder.txtSongGrade = Utils.findRequiredViewAsType(view, R.id.txt_song_grade, "field 'txtSongGrade'", TextView.class);
        songDetailCollabViewHolder.txtPlayNum = Utils.findRequiredViewAsType(view, R.id.txt_play_num, "field 'txtPlayNum'", TextView.class);
        songDetailCollabViewHolder.tvRightBtn = Utils.findRequiredViewAsType(view, R.id.tv_right_btn, "field 'tvRightBtn'", TextView.class);
        // llPlayRight is fetched as a plain View, so only its presence is checked, not its class.
        songDetailCollabViewHolder.llPlayRight = Utils.findRequiredView(view, R.id.ll_play_right, "field 'llPlayRight'");
        songDetailCollabViewHolder.roomStateLabel = Utils.findRequiredViewAsType(view, R.id.cs_room_state_label, "field 'roomStateLabel'", RoomStateLabelView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongDetailCollabViewHolder songDetailCollabViewHolder = this.target;
        if (songDetailCollabViewHolder != null) {
            // target is nulled before the fields, so a second unbind finds null and reaches the
            // throw below.
            this.target = null;
            songDetailCollabViewHolder.imgUserIcon = null;
            songDetailCollabViewHolder.name = null;
            songDetailCollabViewHolder.tvDesc = null;
            songDetailCollabViewHolder.imgRecordingCover = null;
            songDetailCollabViewHolder.txtSongName = null;
            songDetailCollabViewHolder.txtSongGrade = null;
            songDetailCollabViewHolder.txtPlayNum = null;
            songDetailCollabViewHolder.tvRightBtn = null;
            songDetailCollabViewHolder.llPlayRight = null;
            songDetailCollabViewHolder.roomStateLabel = null;
            return;
        }
        // Reached only when unbind runs again after a successful unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
