/*
 * Looks up the six views of a SingerQueueViewBinder.CommentViewHolder in its row by resource id
 * and assigns them to its fields; unbind sets them back to null. A missing view or a view of the
 * wrong type makes the constructor throw. Calling unbind a second time throws instead of clearing
 * again.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.ktvlib.R;

public class SingerQueueViewBinder$CommentViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is set to null on unbind, which marks the bindings as cleared.
     */
    private SingerQueueViewBinder.CommentViewHolder target;

    public SingerQueueViewBinder$CommentViewHolder_ViewBinding(SingerQueueViewBinder.CommentViewHolder target, View source) {
        this.target = target;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", BadgeAvatarView.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        // The join button is a TextView here, matching the holder's field type.
        target.btJoin = Utils.findRequiredViewAsType(source, R.id.bt_join, "field 'btJoin'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSong = Utils.findRequiredViewAsType(source, R.id.tv_song, "field 'tvSong'", TextView.class);
    }

    @Override
    public void unbind() {
        SingerQueueViewBinder.CommentViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference first makes any later unbind fail the null check.
        this.target = null;
        target.rootView = null;
        target.civAvatar = null;
        target.tvPosition = null;
        target.btJoin = null;
        target.tvName = null;
        target.tvSong = null;
    }
}
