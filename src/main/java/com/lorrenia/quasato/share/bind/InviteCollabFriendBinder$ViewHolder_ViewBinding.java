/*
 * Looks up the avatar, stage name and invite checkbox in a friend row and stores them in its
 * ViewHolder, then sets all three to null on unbind.
 */
package com.lorrenia.quasato.share.bind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class InviteCollabFriendBinder$ViewHolder_ViewBinding implements Unbinder {
    private InviteCollabFriendBinder.ViewHolder target;

    public InviteCollabFriendBinder$ViewHolder_ViewBinding(InviteCollabFriendBinder.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view found has a different type.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatar'", CircleImageView.class);
        target.stagename = Utils.findRequiredViewAsType(source, R.id.txt_stagename, "field 'stagename'", TextView.class);
        target.invite = Utils.findRequiredViewAsType(source, R.id.chk_invite, "field 'invite'", CheckBox.class);
    }

    @Override
    public void unbind() {
        InviteCollabFriendBinder.ViewHolder target = this.target;
        // Unbinding twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the holder's references to the row views once it is unbound.
        target.avatar = null;
        target.stagename = null;
        target.invite = null;
    }
}
