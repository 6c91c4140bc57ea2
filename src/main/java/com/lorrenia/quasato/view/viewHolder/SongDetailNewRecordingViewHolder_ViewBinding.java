/*
 * Assigns, and later clears, the three view fields of a SongDetailNewRecordingViewHolder. The
 * constructor resolves the avatar, author and time ids in that order. unbind nulls them once and
 * throws on any later call.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class SongDetailNewRecordingViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder until the first unbind; null afterwards marks the bindings as cleared.
     */
    private SongDetailNewRecordingViewHolder target;

    public SongDetailNewRecordingViewHolder_ViewBinding(SongDetailNewRecordingViewHolder songDetailNewRecordingViewHolder, View view) {
        this.target = songDetailNewRecordingViewHolder;
        // Throws IllegalStateException if the id is absent or the view's class differs. A failure
        // on a later id leaves the earlier fields set.
        songDetailNewRecordingViewHolder.itemNewRecordingHeadIv = Utils.findRequiredViewAsType(view, R.id.itemNewRecordingHeadIv, "field 'itemNewRecordingHeadIv'", AvatarView.class);
        songDetailNewRecordingViewHolder.itemNewRecordingAuthorTv = Utils.findRequiredViewAsType(view, R.id.itemNewRecordingAuthorTv, "field 'itemNewRecordingAuthorTv'", UserNameView.class);
        songDetailNewRecordingViewHolder.itemNewRecordingTimeTv = Utils.findRequiredViewAsType(view, R.id.itemNewRecordingTimeTv, "field 'itemNewRecordingTimeTv'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongDetailNewRecordingViewHolder songDetailNewRecordingViewHolder = this.target;
        if (songDetailNewRecordingViewHolder != null) {
            // target is cleared first, so a repeated call skips this block and throws.
            this.target = null;
            songDetailNewRecordingViewHolder.itemNewRecordingHeadIv = null;
            songDetailNewRecordingViewHolder.itemNewRecordingAuthorTv = null;
            songDetailNewRecordingViewHolder.itemNewRecordingTimeTv = null;
            return;
        }
        // Only a second unbind on the same binding reaches this line.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
