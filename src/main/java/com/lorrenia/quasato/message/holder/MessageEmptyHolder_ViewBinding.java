/*
 * Root of the binding chain: the constructor finds the avatar and content views and throws if
 * either is missing or has the wrong type, and unbind nulls them. Subclass bindings call this
 * constructor first and this unbind last.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

public class MessageEmptyHolder_ViewBinding implements Unbinder {
  private MessageEmptyHolder target;

  public MessageEmptyHolder_ViewBinding(MessageEmptyHolder target, View source) {
    this.target = target;

    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.item_message_avatar, "field 'avatarImg'", CircleImageView.class);
    target.contentTxt = Utils.findRequiredViewAsType(source, R.id.item_message_content, "field 'contentTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageEmptyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target makes any later unbind throw.
    this.target = null;

    target.avatarImg = null;
    target.contentTxt = null;
  }
}
