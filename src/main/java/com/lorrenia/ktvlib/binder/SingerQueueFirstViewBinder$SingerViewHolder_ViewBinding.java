/*
 * Looks up the seven views of a SingerQueueFirstViewBinder.SingerViewHolder in its row by resource
 * id and stores them in the holder's fields, then sets those fields back to null on unbind. The
 * holder's constructor reaches this class through ButterKnife.bind. A view that is missing or has
 * the wrong type makes the constructor throw. A second call to unbind throws instead of clearing
 * again.
 */
package com.lorrenia.ktvlib.binder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.ktvlib.R;

public class SingerQueueFirstViewBinder$SingerViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled in. It becomes null once unbind runs, which is how a repeat
     * call is detected.
     */
    private SingerQueueFirstViewBinder.SingerViewHolder target;

    public SingerQueueFirstViewBinder$SingerViewHolder_ViewBinding(SingerQueueFirstViewBinder.SingerViewHolder target, View source) {
        this.target = target;
        // The quoted field description is used only in the exception message when the view cannot
        // be found or cast.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        target.coverImg = Utils.findRequiredViewAsType(source, R.id.civ_avatar_cover, "field 'coverImg'", ImageView.class);
        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", BadgeAvatarView.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSong = Utils.findRequiredViewAsType(source, R.id.tv_song, "field 'tvSong'", TextView.class);
    }

    @Override
    public void unbind() {
        SingerQueueFirstViewBinder.SingerViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields so that any later unbind fails the check
        // above.
        this.target = null;
        target.rootView = null;
        target.coverImg = null;
        target.civAvatar = null;
        target.tvPosition = null;
        target.tvTime = null;
        target.tvName = null;
        target.tvSong = null;
    }
}
