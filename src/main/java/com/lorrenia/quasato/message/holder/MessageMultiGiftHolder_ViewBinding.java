/*
 * Adds messageGiftContainer, found by gift_container, to the multi-image bindings. unbind clears
 * it, then lets the superclasses clear the root, grid, avatar and content fields; calling unbind
 * twice throws.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

public class MessageMultiGiftHolder_ViewBinding extends MessageMultiImageHolder_ViewBinding {
  private MessageMultiGiftHolder target;

  public MessageMultiGiftHolder_ViewBinding(MessageMultiGiftHolder target, View source) {
    super(target, source);
    this.target = target;

    target.messageGiftContainer = Utils.findRequiredViewAsType(source, R.id.gift_container, "field 'messageGiftContainer'", MessageGiftGridLayout.class);
  }

  @Override
  public void unbind() {
    MessageMultiGiftHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageGiftContainer = null;

    super.unbind();
  }
}
