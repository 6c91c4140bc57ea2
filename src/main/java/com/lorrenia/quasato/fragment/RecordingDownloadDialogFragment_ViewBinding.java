/*
 * Assigns five views from RecordingDownloadDialogFragment's layout to its fields, each through a
 * required lookup that fails on a missing id or a wrong type, and sets them back to null in
 * unbind(). No listeners are attached, so unbinding only clears the fields and the target
 * reference. A second unbind() call throws IllegalStateException.
 */
package com.lorrenia.quasato.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.RoundProgressBar;

public final class RecordingDownloadDialogFragment_ViewBinding implements Unbinder {
  private RecordingDownloadDialogFragment target;

  public RecordingDownloadDialogFragment_ViewBinding(RecordingDownloadDialogFragment target,
      View source) {
    this.target = target;

    // mProgressbar must be a RoundProgressBar and mContainer a RelativeLayout; the other three
    // fields are TextViews.
    target.mProgressbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressbar'", RoundProgressBar.class);
    target.mTvContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mTvCancel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordingDownloadDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressbar = null;
    target.mTvContent = null;
    target.mTvTitle = null;
    target.mContainer = null;
    target.mTvCancel = null;
  }
}
