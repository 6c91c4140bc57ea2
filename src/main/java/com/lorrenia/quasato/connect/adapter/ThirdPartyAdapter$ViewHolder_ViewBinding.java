/*
 * Looks up each view of a connect-account row by id in the given root view and stores it on the
 * holder's fields, then clears those fields again on unbind. The constructor does every lookup at
 * once, so each id must exist in the inflated row with the stated widget type.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class ThirdPartyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThirdPartyAdapter.ViewHolder target;

  public ThirdPartyAdapter$ViewHolder_ViewBinding(ThirdPartyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is only used in that error message.
    target.iconImg = Utils.findRequiredViewAsType(source, R.id.item_icon_connect_app, "field 'iconImg'", ImageView.class);
    target.appNameTxt = Utils.findRequiredViewAsType(source, R.id.item_txt_connect_app_name, "field 'appNameTxt'", TextView.class);
    target.usernameTxt = Utils.findRequiredViewAsType(source, R.id.item_txt_connect_user_name, "field 'usernameTxt'", TextView.class);
    target.statusTxt = Utils.findRequiredViewAsType(source, R.id.item_txt_connect_status, "field 'statusTxt'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.item_layout_connect, "field 'layout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ThirdPartyAdapter.ViewHolder target = this.target;
    // A second unbind throws because target is nulled on the first call; the holder fields are
    // then cleared so the holder no longer keeps the row's views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImg = null;
    target.appNameTxt = null;
    target.usernameTxt = null;
    target.statusTxt = null;
    target.layout = null;
  }
}
