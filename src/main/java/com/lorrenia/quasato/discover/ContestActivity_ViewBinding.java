/*
 * Looks up ContestActivity's six views by id and stores them in its fields, failing with the field
 * name if one is missing; unbind clears them and may run only once. The one-argument form uses the
 * window's decor view, so the content view must already be set. The activity sets its click
 * listeners itself.
 */
package com.lorrenia.quasato.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class ContestActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a second call then throws.
   */
  private ContestActivity target;

  public ContestActivity_ViewBinding(ContestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContestActivity_ViewBinding(ContestActivity target, View source) {
    this.target = target;

    target.mImgBackward = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
    target.mVewRight = Utils.findRequiredView(source, R.id.search_iv, "field 'mVewRight'");
    target.mLytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'mLytError'");
    target.mLytRefresh = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'mLytRefresh'");
    target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
  }

  @Override
  public void unbind() {
    ContestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBackward = null;
    target.mTxtTitle = null;
    target.mVewRight = null;
    target.mLytError = null;
    target.mLytRefresh = null;
    target.mRccList = null;
  }
}
