/*
 * Binds mRoot and mImageGridLayout of a MessageMultiImageHolder after the avatar and content
 * views, and throws if either id is missing or has the wrong type. The holder's constructor reads
 * both views when it computes the grid width. unbind nulls them before the superclass clears its
 * own fields.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageImageGridLayout;

public class MessageMultiImageHolder_ViewBinding extends MessageEmptyHolder_ViewBinding {
  private MessageMultiImageHolder target;

  public MessageMultiImageHolder_ViewBinding(MessageMultiImageHolder target, View source) {
    super(target, source);
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
    target.mImageGridLayout = Utils.findRequiredViewAsType(source, R.id.gl_container, "field 'mImageGridLayout'", MessageImageGridLayout.class);
  }

  @Override
  public void unbind() {
    MessageMultiImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw rather than nulling fields twice.
    this.target = null;

    target.mRoot = null;
    target.mImageGridLayout = null;

    super.unbind();
  }
}
