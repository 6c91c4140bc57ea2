/*
 * Assigns PartyStarActivity's tab layout, pager and toolbar from a layout root, and throws if any
 * required view is missing or has the wrong type. No listeners are set, so unbind only nulls the
 * three fields. unbind throws if the bindings are already cleared.
 */
package com.lorrenia.ktvlib;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;

public class PartyStarActivity_ViewBinding implements Unbinder {
  private PartyStarActivity target;

  public PartyStarActivity_ViewBinding(PartyStarActivity target) {
    // The decor view is the search root, so the content view must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  public PartyStarActivity_ViewBinding(PartyStarActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    PartyStarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.mViewPager = null;
    target.mToolbar = null;
  }
}
