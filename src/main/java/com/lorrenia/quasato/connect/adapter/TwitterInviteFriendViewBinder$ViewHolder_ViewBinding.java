/*
 * Finds the name text, avatar image and invite checkbox of a Twitter invite row by id and assigns
 * them to the holder, then nulls them on unbind. Every lookup is required, so a row layout that
 * lacks any of these ids, or uses another widget type for one, fails at construction.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class TwitterInviteFriendViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private TwitterInviteFriendViewBinder.ViewHolder target;

  public TwitterInviteFriendViewBinder$ViewHolder_ViewBinding(TwitterInviteFriendViewBinder.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTwitterName = Utils.findRequiredViewAsType(source, R.id.invite_username, "field 'tvTwitterName'", TextView.class);
    target.imgTwitterAvatar = Utils.findRequiredViewAsType(source, R.id.invite_avatar, "field 'imgTwitterAvatar'", CircleImageView.class);
    target.checkBoxInvite = Utils.findRequiredViewAsType(source, R.id.invite, "field 'checkBoxInvite'", CheckBox.class);
  }

  @Override
  public void unbind() {
    TwitterInviteFriendViewBinder.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTwitterName = null;
    target.imgTwitterAvatar = null;
    target.checkBoxInvite = null;
  }
}
