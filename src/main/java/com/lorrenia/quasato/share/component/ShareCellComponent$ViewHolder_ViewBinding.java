/*
 * Finds the image and name views of a ShareCellComponent.ViewHolder in its item view and stores
 * them in the holder's public fields. unbind nulls both fields and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.lorrenia.quasato.share.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ShareCellComponent$ViewHolder_ViewBinding implements Unbinder {
  private ShareCellComponent.ViewHolder target;

  public ShareCellComponent$ViewHolder_ViewBinding(ShareCellComponent.ViewHolder target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'img'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareCellComponent.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.name = null;
  }
}
