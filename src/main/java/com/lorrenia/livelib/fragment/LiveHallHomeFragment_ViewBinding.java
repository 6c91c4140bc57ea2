/*
 * Finds the tab layout, view pager, content container and start-live view inside the given source
 * view and assigns them to LiveHallHomeFragment's fields, throwing a message that names the field
 * when an id is missing. unbind nulls the four fields and the stored target once; calling it again
 * throws IllegalStateException.
 */
package com.lorrenia.livelib.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.general.view.NoScrollViewPager;

public final class LiveHallHomeFragment_ViewBinding implements Unbinder {
  private LiveHallHomeFragment target;

  public LiveHallHomeFragment_ViewBinding(LiveHallHomeFragment target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.live_hall_tab_layout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.live_hall_viewpager, "field 'mViewPager'", NoScrollViewPager.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", ContentContainer.class);
    // The start-live view is looked up as a plain View, with no type cast.
    target.mStartLiveView = Utils.findRequiredView(source, R.id.ic_live_start_live, "field 'mStartLiveView'");
  }

  @Override
  public void unbind() {
    LiveHallHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mContentContainer = null;
    target.mStartLiveView = null;
  }
}
