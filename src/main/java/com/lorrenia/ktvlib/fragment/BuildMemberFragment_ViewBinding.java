/*
 * Puts the member fragment's views into its fields and connects its back button to onClickBack,
 * then clears both in unbind. Each lookup throws an exception naming the field if the id is
 * missing from the layout, and typed lookups also check the view's class. Only the back button
 * gets a listener, so it is the only view this class keeps for unbind.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class BuildMemberFragment_ViewBinding implements Unbinder {
  private BuildMemberFragment target;

  /**
   * Kept so unbind can remove the back listener after the fragment's field has been nulled.
   */
  private View viewBack;

  public BuildMemberFragment_ViewBinding(final BuildMemberFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'onClickBack'");
    target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack(v);
      }
    });
    target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
    target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", TypeRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
    target.llNodataRefresh = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "field 'llNodataRefresh'");
    target.tvmessage2 = Utils.findRequiredViewAsType(source, R.id.tv_message_2, "field 'tvmessage2'", TextView.class);
  }

  @Override
  public void unbind() {
    BuildMemberFragment target = this.target;
    // A second unbind throws. The first call nulls every field, then removes the back listener
    // through the saved view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.mImgBackward = null;
    target.mImgSearch = null;
    target.mTxtTitle = null;
    target.mRccList = null;
    target.emptyView = null;
    target.llNodataRefresh = null;
    target.tvmessage2 = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
