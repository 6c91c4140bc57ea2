/*
 * Looks up the four views of a contact-invite row in the inflated content view and stores them,
 * cast to their types, in a ContactInviteFriendViewBinder.ViewHolder. Because all four lookups use
 * the required-view helper in the constructor, a layout missing any of the ids fails at once
 * rather than on first use.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.view.TextAvatar;

public class ContactInviteFriendViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private ContactInviteFriendViewBinder.ViewHolder holder;

    public ContactInviteFriendViewBinder$ViewHolder_ViewBinding(ContactInviteFriendViewBinder.ViewHolder holder, View content) {
        this.holder = holder;

        holder.tvUsername = Utils.findRequiredViewAsType(content, R.id.invite_username, "field 'tvUsername'", TextView.class);
        holder.tvPhone = Utils.findRequiredViewAsType(content, R.id.invite_phone, "field 'tvPhone'", TextView.class);
        holder.tvAvatar = Utils.findRequiredViewAsType(content, R.id.invite_avatar, "field 'tvAvatar'", TextAvatar.class);
        holder.checkBoxInvite = Utils.findRequiredViewAsType(content, R.id.invite, "field 'checkBoxInvite'", AppCompatCheckBox.class);
    }

    @Override
    public void unbind() {
        ContactInviteFriendViewBinder.ViewHolder holder = this.holder;
        // Reading and nulling the field first makes a second unbind throw instead of clearing
        // twice.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        // Dropping the holder's view references lets the views be released while the holder lives
        // on.
        holder.tvUsername = null;
        holder.tvPhone = null;
        holder.tvAvatar = null;
        holder.checkBoxInvite = null;
    }
}
