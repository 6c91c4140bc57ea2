package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.view.TextAvatar;

/**
 * Fills each ViewHolder view field from content by its layout id. unbind reverses this.
 */
public class GoogleInviteFriendViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private GoogleInviteFriendViewBinder.ViewHolder holder;

    public GoogleInviteFriendViewBinder$ViewHolder_ViewBinding(GoogleInviteFriendViewBinder.ViewHolder holder, View content) {
        this.holder = holder;

        holder.tvEmail = Utils.findRequiredViewAsType(content, R.id.invite_email, "field 'tvEmail'", TextView.class);
        holder.tvUsername = Utils.findRequiredViewAsType(content, R.id.invite_username, "field 'tvUsername'", TextView.class);
        holder.checkBoxInvite = Utils.findRequiredViewAsType(content, R.id.invite, "field 'checkBoxInvite'", CheckBox.class);
        holder.tvAvatar = Utils.findRequiredViewAsType(content, R.id.invite_avatar, "field 'tvAvatar'", TextAvatar.class);
    }

    @Override
    public void unbind() {
        GoogleInviteFriendViewBinder.ViewHolder holder = this.holder;
        // this.holder is cleared first, so a second unbind throws IllegalStateException instead of
        // running again.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        // After this the holder's view fields are null, so the holder must not be bound again.
        holder.tvEmail = null;
        holder.tvUsername = null;
        holder.checkBoxInvite = null;
        holder.tvAvatar = null;
    }
}
