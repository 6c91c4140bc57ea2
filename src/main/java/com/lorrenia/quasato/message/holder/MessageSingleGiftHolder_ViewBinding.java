/*
 * Binds the gift grid of a MessageSingleGiftHolder on top of the cover, avatar and content views
 * bound by MessageImageHolder_ViewBinding, so the layout must contain all four ids. unbind clears
 * the gift field, then hands off to the superclass.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

public class MessageSingleGiftHolder_ViewBinding extends MessageImageHolder_ViewBinding {
  private MessageSingleGiftHolder target;

  public MessageSingleGiftHolder_ViewBinding(MessageSingleGiftHolder target, View source) {
    super(target, source);
    this.target = target;

    target.messageGiftContainer = Utils.findRequiredViewAsType(source, R.id.gift_container, "field 'messageGiftContainer'", MessageGiftGridLayout.class);
  }

  @Override
  public void unbind() {
    MessageSingleGiftHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageGiftContainer = null;

    super.unbind();
  }
}
