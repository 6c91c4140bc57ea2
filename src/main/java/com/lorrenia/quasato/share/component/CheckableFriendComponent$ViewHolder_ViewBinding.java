/*
 * Looks up the avatar, checkbox and name views of a CheckableFriendComponent.ViewHolder inside its
 * item view and assigns them to the holder's fields, then clears those fields again on unbind.
 * Each lookup passes a field description, so a missing or wrongly typed view fails with that field
 * named in the message.
 */
package com.lorrenia.quasato.share.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class CheckableFriendComponent$ViewHolder_ViewBinding implements Unbinder {
  private CheckableFriendComponent.ViewHolder target;

  public CheckableFriendComponent$ViewHolder_ViewBinding(CheckableFriendComponent.ViewHolder target,
      View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    target.cbChoose = Utils.findRequiredViewAsType(source, R.id.cb_choose, "field 'cbChoose'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckableFriendComponent.ViewHolder target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.cbChoose = null;
    target.tvName = null;
  }
}
