/*
 * Looks up the four views of an online-user row by resource ID and stores them in a
 * PartyOnlineUserListAdapter.Holder, then nulls them on unbind. A missing ID or a wrong view class
 * makes the constructor throw. A second unbind throws IllegalStateException because target is
 * already null.
 */
package com.lorrenia.ktvlib.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.taillight.TailLightView;

public class PartyOnlineUserListAdapter$Holder_ViewBinding implements Unbinder {
  private PartyOnlineUserListAdapter.Holder target;

  public PartyOnlineUserListAdapter$Holder_ViewBinding(PartyOnlineUserListAdapter.Holder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", LinearGradientTextView.class);
    target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", BadgeAvatarView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.tailLightView = Utils.findRequiredViewAsType(source, R.id.tail_light_view, "field 'tailLightView'", TailLightView.class);
  }

  @Override
  public void unbind() {
    PartyOnlineUserListAdapter.Holder target = this.target;
    // The field is read into a local first so the holder's fields can still be cleared after
    // this.target is reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.civAvatar = null;
    target.rootView = null;
    target.tailLightView = null;
  }
}
