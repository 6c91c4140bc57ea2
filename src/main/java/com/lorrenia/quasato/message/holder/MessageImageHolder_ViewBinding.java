/*
 * Binds coverImg of a MessageImageHolder after the avatar and content views bound by
 * MessageEmptyHolder_ViewBinding, and unbinds in the opposite order.
 * MessageSingleGiftHolder_ViewBinding builds on this class.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class MessageImageHolder_ViewBinding extends MessageEmptyHolder_ViewBinding {
  private MessageImageHolder target;

  public MessageImageHolder_ViewBinding(MessageImageHolder target, View source) {
    super(target, source);
    this.target = target;

    target.coverImg = Utils.findRequiredViewAsType(source, R.id.item_message_cover, "field 'coverImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImg = null;

    super.unbind();
  }
}
