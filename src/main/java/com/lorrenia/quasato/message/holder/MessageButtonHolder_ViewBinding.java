/*
 * Adds the tvButton binding to the avatar and content bindings made by
 * MessageEmptyHolder_ViewBinding. unbind clears tvButton and then calls super, so the fields at
 * every level end up null.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.internal.Utils;

import com.lorrenia.common.view.QuasaToButton;
import com.lorrenia.quasato.R;

public class MessageButtonHolder_ViewBinding extends MessageEmptyHolder_ViewBinding {
  private MessageButtonHolder target;

  public MessageButtonHolder_ViewBinding(MessageButtonHolder target, View source) {
    super(target, source);
    this.target = target;

    // Throws if item_message_text_view is missing or is not a QuasaToButton.
    target.tvButton = Utils.findRequiredViewAsType(source, R.id.item_message_text_view, "field 'tvButton'", QuasaToButton.class);
  }

  @Override
  public void unbind() {
    MessageButtonHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvButton = null;

    super.unbind();
  }
}
