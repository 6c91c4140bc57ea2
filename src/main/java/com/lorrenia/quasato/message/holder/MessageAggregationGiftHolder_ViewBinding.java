/*
 * Binds the gift grid of a MessageAggregationGiftHolder on top of the button, avatar and content
 * views that MessageButtonHolder_ViewBinding binds, and clears them in reverse: unbind nulls this
 * class's field, then delegates up the chain.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

public class MessageAggregationGiftHolder_ViewBinding extends MessageButtonHolder_ViewBinding {
  private MessageAggregationGiftHolder target;

  public MessageAggregationGiftHolder_ViewBinding(MessageAggregationGiftHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.messageGiftGridLayout = Utils.findRequiredViewAsType(source, R.id.gift_container, "field 'messageGiftGridLayout'", MessageGiftGridLayout.class);
  }

  @Override
  public void unbind() {
    MessageAggregationGiftHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    this.target = null;

    target.messageGiftGridLayout = null;

    super.unbind();
  }
}
