/*
 * Finds each view of a NewSongDetailHotChartsViewHolder row by id and assigns it to the matching
 * field, typed as that field needs. unbind releases all seven so the holder drops its references
 * to the row.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.RoomStateLabelView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class NewSongDetailHotChartsViewHolder_ViewBinding implements Unbinder {
    private NewSongDetailHotChartsViewHolder target;

    public NewSongDetailHotChartsViewHolder_ViewBinding(NewSongDetailHotChartsViewHolder target, View source) {
        this.target = target;

        // Every lookup is required, so a layout lacking any of these ids fails construction with
        // an error that names the field.
        target.itemHotChartsRankTv = Utils.findRequiredViewAsType(source, R.id.itemHotChartsRankTv, "field 'itemHotChartsRankTv'", TextView.class);
        target.itemHotChartsHeadIv = Utils.findRequiredViewAsType(source, R.id.itemHotChartsHeadIv, "field 'itemHotChartsHeadIv'", BadgeAvatarView.class);
        target.itemHotChartsAuthorTv = Utils.findRequiredViewAsType(source, R.id.itemHotChartsAuthorTv, "field 'itemHotChartsAuthorTv'", UserNameView.class);
        target.txtSongGrade = Utils.findRequiredViewAsType(source, R.id.txt_song_grade, "field 'txtSongGrade'", TextView.class);
        target.txtPlayNum = Utils.findRequiredViewAsType(source, R.id.txt_play_num, "field 'txtPlayNum'", TextView.class);
        // Uses findRequiredView without a type check because llRecording is declared as a plain
        // View.
        target.llRecording = Utils.findRequiredView(source, R.id.ll_recording, "field 'llRecording'");
        target.roomStateLabel = Utils.findRequiredViewAsType(source, R.id.cs_room_state_label, "field 'roomStateLabel'", RoomStateLabelView.class);
    }

    @Override
    public void unbind() {
        NewSongDetailHotChartsViewHolder target = this.target;
        // Guards against unbinding twice, since target is null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemHotChartsRankTv = null;
        target.itemHotChartsHeadIv = null;
        target.itemHotChartsAuthorTv = null;
        target.txtSongGrade = null;
        target.txtPlayNum = null;
        target.llRecording = null;
        target.roomStateLabel = null;
    }
}
