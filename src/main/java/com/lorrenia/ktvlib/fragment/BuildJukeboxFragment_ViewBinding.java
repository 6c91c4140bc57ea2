/*
 * Puts the jukebox fragment's views into its fields and wires their click handlers, then undoes
 * both in unbind. The constructor looks up each view by id in the inflated layout and casts it to
 * the field's type. For each clickable view it keeps its own reference, so unbind can still remove
 * the listener after the fragment's fields are cleared. Each click listener calls the matching
 * handler method on the fragment directly.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;

public class BuildJukeboxFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private BuildJukeboxFragment target;

  private View viewBack;

  private View viewRight;

  private View viewToggle;

  private View viewAppend;

  private View viewRemove;

  private View viewRefresh;

  public BuildJukeboxFragment_ViewBinding(final BuildJukeboxFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method in this string when the id
    // is not in the layout. castView likewise fails if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'clickBack'");
    target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
    viewBack = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a double tap does not pop or toggle
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack(v);
      }
    });
    // A view with no click handler is looked up and cast in one step.
    target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.right_tv, "field 'mTxtRight' and method 'clickRight'");
    target.mTxtRight = Utils.castView(view, R.id.right_tv, "field 'mTxtRight'", TextView.class);
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight(v);
      }
    });
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
    target.mLytError = Utils.findRequiredView(source, R.id.lyt_error, "field 'mLytError'");
    target.mLytEmpty = Utils.findRequiredView(source, R.id.lyt_empty, "field 'mLytEmpty'");
    // The toggle layout is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.lyt_toggle, "field 'mLytToggle' and method 'clickToggle'");
    target.mLytToggle = view;
    viewToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickToggle(v);
      }
    });
    target.mTxtToggle = Utils.findRequiredViewAsType(source, R.id.txt_toggle, "field 'mTxtToggle'", TextView.class);
    target.mLytContent = Utils.findRequiredView(source, R.id.lyt_content, "field 'mLytContent'");
    target.mRccList = Utils.findRequiredViewAsType(source, R.id.rcc_list, "field 'mRccList'", XRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imb_append, "field 'mImbAppend' and method 'clickAppend'");
    target.mImbAppend = Utils.castView(view, R.id.imb_append, "field 'mImbAppend'", ImageView.class);
    viewAppend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAppend(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove, "field 'mBtnRemove' and method 'clickRemove'");
    target.mBtnRemove = Utils.castView(view, R.id.btn_remove, "field 'mBtnRemove'", TextView.class);
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRemove(v);
      }
    });
    // The refresh view only gets a click handler; it has no field in the fragment.
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'clickRefresh'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRefresh(v);
      }
    });
  }

  @Override
  public void unbind() {
    BuildJukeboxFragment target = this.target;
    // A second unbind throws instead of clearing bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment keeps no reference to these views.
    target.mImgBackward = null;
    target.mImgSearch = null;
    target.mTxtRight = null;
    target.mTxtTitle = null;
    target.mLytError = null;
    target.mLytEmpty = null;
    target.mLytToggle = null;
    target.mTxtToggle = null;
    target.mLytContent = null;
    target.mRccList = null;
    target.mImbAppend = null;
    target.mBtnRemove = null;

    // Listeners are removed through the saved views, because the fragment's fields were nulled
    // above.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
    viewToggle.setOnClickListener(null);
    viewToggle = null;
    viewAppend.setOnClickListener(null);
    viewAppend = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
  }
}
