/*
 * Connects PartyQuitDialogFragment's three TextView fields to views in the inflated layout and
 * routes the two button clicks to clickLeftBtn and clickRightBtn. The button views are also kept
 * here so unbind can detach their listeners after clearing the fragment's fields.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class PartyQuitDialogFragment_ViewBinding implements Unbinder {
  private PartyQuitDialogFragment target;

  private View leftButton;

  private View rightButton;

  public PartyQuitDialogFragment_ViewBinding(final PartyQuitDialogFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is absent from source, so the layout must contain
    // txt_info, bt_left and bt_right.
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'tvInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_left, "field 'tv_left' and method 'clickLeftBtn'");
    target.tv_left = Utils.castView(view, R.id.bt_left, "field 'tv_left'", TextView.class);
    leftButton = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one tap cannot run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_right, "field 'tv_right' and method 'clickRightBtn'");
    target.tv_right = Utils.castView(view, R.id.bt_right, "field 'tv_right'", TextView.class);
    rightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRightBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PartyQuitDialogFragment target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfo = null;
    target.tv_left = null;
    target.tv_right = null;

    // Listeners are removed before the references are dropped, so a late tap cannot call back into
    // the unbound fragment.
    leftButton.setOnClickListener(null);
    leftButton = null;
    rightButton.setOnClickListener(null);
    rightButton = null;
  }
}
