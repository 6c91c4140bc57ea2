/*
 * Wires PartySingButtonGuideFragment to its inflated view. The constructor assigns the header
 * field and attaches click listeners to the root and the floating button, each forwarding to the
 * fragment's matching click method. unbind undoes all of it and can succeed only once per binding.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.ktvlib.R;

public class PartySingButtonGuideFragment_ViewBinding implements Unbinder {
  private PartySingButtonGuideFragment target;

  private View rootView;

  private View fabView;

  public PartySingButtonGuideFragment_ViewBinding(final PartySingButtonGuideFragment target,
      View source) {
    this.target = target;

    // Throws an exception naming the field if the id is missing from the layout or is not an
    // EnhancedRelativeLayout, so a layout mismatch fails at bind time.
    target.enhancedRelativeLayout = Utils.findRequiredViewAsType(source, R.id.lyt_header, "field 'enhancedRelativeLayout'", EnhancedRelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.guide_root_view, "method 'clickRootView'");
    rootView = view;
    // The debouncing listener ignores clicks that arrive before the current one has been handled,
    // so a quick double tap triggers clickRootView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRootView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_button, "method 'clickFabView'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFabView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PartySingButtonGuideFragment target = this.target;
    // Clearing target first makes a second unbind call fail here, instead of dereferencing views
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enhancedRelativeLayout = null;

    // Removing the listeners breaks the link from the still-living views back to this binding and
    // the fragment.
    rootView.setOnClickListener(null);
    rootView = null;
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
