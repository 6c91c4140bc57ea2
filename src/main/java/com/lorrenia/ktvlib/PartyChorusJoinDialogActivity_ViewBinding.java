/*
 * Binds the chorus dialog's tip text and attaches debounced click listeners to the two button
 * views. These listeners call clickSingStart and clickCancel, and the button views have no fields
 * of their own in the activity. unbind clears the tip field and both listeners, and it rejects a
 * repeat call.
 */
package com.lorrenia.ktvlib;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PartyChorusJoinDialogActivity_ViewBinding implements Unbinder {
  private PartyChorusJoinDialogActivity target;

  /**
   * The button views are held here only so that unbind can detach their listeners.
   */
  private View viewSingStart;

  private View viewSingCancel;

  public PartyChorusJoinDialogActivity_ViewBinding(PartyChorusJoinDialogActivity target) {
    // Searches from the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PartyChorusJoinDialogActivity_ViewBinding(final PartyChorusJoinDialogActivity target,
      View source) {
    this.target = target;

    View view;
    target.singTips = Utils.findRequiredViewAsType(source, R.id.sing_tips, "field 'singTips'", TextView.class);
    // The description names only the method because this view is bound to no field. It appears in
    // the exception when the view is missing.
    view = Utils.findRequiredView(source, R.id.join_sing_start, "method 'clickSingStart'");
    viewSingStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickSingStart(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.join_sing_cancel, "method 'clickCancel'");
    viewSingCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.clickCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    PartyChorusJoinDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.singTips = null;

    viewSingStart.setOnClickListener(null);
    viewSingStart = null;
    viewSingCancel.setOnClickListener(null);
    viewSingCancel = null;
  }
}
