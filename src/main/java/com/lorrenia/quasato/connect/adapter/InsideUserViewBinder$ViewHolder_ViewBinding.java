/*
 * Looks up the name texts, the avatar image and the follow button of an inside-user row, and
 * stores them in an InsideUserViewBinder.ViewHolder. Every id is required, so a layout missing any
 * of them fails in the constructor.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class InsideUserViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private InsideUserViewBinder.ViewHolder holder;

    public InsideUserViewBinder$ViewHolder_ViewBinding(InsideUserViewBinder.ViewHolder holder, View content) {
        this.holder = holder;

        holder.insideUsernameTxt = Utils.findRequiredViewAsType(content, R.id.inside_username, "field 'insideUsernameTxt'", TextView.class);
        holder.outsideUsernameTxt = Utils.findRequiredViewAsType(content, R.id.outside_username, "field 'outsideUsernameTxt'", TextView.class);
        holder.avatarImg = Utils.findRequiredViewAsType(content, R.id.inside_user_photo, "field 'avatarImg'", CircleImageView.class);
        holder.followTxt = Utils.findRequiredViewAsType(content, R.id.btn_follower_follow, "field 'followTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        InsideUserViewBinder.ViewHolder holder = this.holder;
        // A null holder means unbind already ran, so a second call throws.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        // Clearing the fields leaves the holder with no references into the row's view tree.
        holder.insideUsernameTxt = null;
        holder.outsideUsernameTxt = null;
        holder.avatarImg = null;
        holder.followTxt = null;
    }
}
