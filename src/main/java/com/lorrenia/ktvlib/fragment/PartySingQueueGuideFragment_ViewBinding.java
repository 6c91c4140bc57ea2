/*
 * Binds PartySingQueueGuideFragment's root view to a debounced click listener that calls
 * clickRootView. unbind removes that listener, and a second call throws.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;

public class PartySingQueueGuideFragment_ViewBinding implements Unbinder {
  private PartySingQueueGuideFragment target;

  private View rootView;

  public PartySingQueueGuideFragment_ViewBinding(final PartySingQueueGuideFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws naming clickRootView if guide_root_view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.guide_root_view, "method 'clickRootView'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRootView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PartySingQueueGuideFragment target = this.target;
    // target is nulled first, so only the first unbind call gets past this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
