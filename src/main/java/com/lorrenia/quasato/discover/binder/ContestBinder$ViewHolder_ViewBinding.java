/*
 * Connects a ContestBinder.ViewHolder to its layout. The constructor finds the icon, status and
 * title views by id and stores them in the holder, throwing if one is missing or is of another
 * type. unbind nulls them again, and a second unbind throws.
 */
package com.lorrenia.quasato.discover.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ContestBinder$ViewHolder_ViewBinding implements Unbinder {
  private ContestBinder.ViewHolder target;

  public ContestBinder$ViewHolder_ViewBinding(ContestBinder.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'icon'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.img_status, "field 'status'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ContestBinder.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.status = null;
    target.title = null;
  }
}
