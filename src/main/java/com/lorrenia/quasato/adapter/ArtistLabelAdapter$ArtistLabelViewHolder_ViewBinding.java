/*
 * ButterKnife view binding for ArtistLabelAdapter's view holder. The constructor looks up
 * R.id.tv_tag in the item view and stores it in tvTag, and unbind clears that reference.
 */
package com.lorrenia.quasato.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ArtistLabelAdapter$ArtistLabelViewHolder_ViewBinding implements Unbinder {
  private ArtistLabelAdapter.ArtistLabelViewHolder target;

  public ArtistLabelAdapter$ArtistLabelViewHolder_ViewBinding(
      ArtistLabelAdapter.ArtistLabelViewHolder target, View source) {
    this.target = target;

    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
  }

  @Override
  public void unbind() {
    ArtistLabelAdapter.ArtistLabelViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTag = null;
  }
}
