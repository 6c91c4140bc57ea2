/*
 * Looks up the five views of a people search row by id and stores them in
 * SearchUserAdapter.ViewHolder: avatar, name, type line, id line and follow button. Each lookup
 * fails if the view is missing or has a different type. unbind clears all five fields and drops
 * the target, so a second call throws IllegalStateException.
 */
package com.lorrenia.quasato.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.QuasaToButton;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

public class SearchUserAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchUserAdapter.ViewHolder target;

  public SearchUserAdapter$ViewHolder_ViewBinding(SearchUserAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", AvatarView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", UserNameView.class);
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
    target.mTvSid = Utils.findRequiredViewAsType(source, R.id.tv_sid, "field 'mTvSid'", TextView.class);
    target.btFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btFollow'", QuasaToButton.class);
  }

  @Override
  public void unbind() {
    SearchUserAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvType = null;
    target.mTvSid = null;
    target.btFollow = null;
  }
}
