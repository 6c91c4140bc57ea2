/*
 * Connects a PictureDetailInfoViewHolder to its layout. The constructor looks up the user_info
 * view in the given root, fails if it is absent, and stores it in the holder's mVUserInfo. unbind
 * later clears that field and the stored target.
 */
package com.lorrenia.quasato.lofter.detail.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.playdetail.view.UserInfoItemView;

public class PictureDetailInfoBinder$PictureDetailInfoViewHolder_ViewBinding implements Unbinder {
  private PictureDetailInfoBinder.PictureDetailInfoViewHolder target;

  public PictureDetailInfoBinder$PictureDetailInfoViewHolder_ViewBinding(
      PictureDetailInfoBinder.PictureDetailInfoViewHolder target, View source) {
    this.target = target;

    target.mVUserInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'mVUserInfo'", UserInfoItemView.class);
  }

  @Override
  public void unbind() {
    PictureDetailInfoBinder.PictureDetailInfoViewHolder target = this.target;
    // A second unbind call throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVUserInfo = null;
  }
}
