/*
 * Binds the nine @BindView fields of LiveVideoCallFragment by looking up each id in the root view
 * passed in, and unbind clears them. Lookups throw when an id is missing. The typed lookups also
 * throw when the view is not the declared SlidingTabLayout, ViewPager or TextView, so the layout
 * must keep all nine ids with those types. After unbind, the fragment methods that null-check
 * these fields, such as updateWaitlistCount and setJoinButtonVisible, skip their work.
 */
package com.lorrenia.livelib.room.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.livelib.R;

public class LiveVideoCallFragment_ViewBinding implements Unbinder {
  private LiveVideoCallFragment target;

  public LiveVideoCallFragment_ViewBinding(LiveVideoCallFragment target, View source) {
    this.target = target;

    // Untyped lookups return a plain View, matching the View-typed fields.
    target.mLayoutVideocall = Utils.findRequiredView(source, R.id.layout_videocall, "field 'mLayoutVideocall'");
    target.mLayoutUsers = Utils.findRequiredView(source, R.id.layout_users, "field 'mLayoutUsers'");
    target.mLayoutVideocallUser = Utils.findRequiredView(source, R.id.layout_videocall_user, "field 'mLayoutVideocallUser'");
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.live_tab_layout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.live_view_pager, "field 'mViewPager'", ViewPager.class);
    target.mLayoutVideocallAudience = Utils.findRequiredView(source, R.id.layout_videocall_audience, "field 'mLayoutVideocallAudience'");
    target.mTxtJoin = Utils.findRequiredViewAsType(source, R.id.txt_join, "field 'mTxtJoin'", TextView.class);
    target.mLayoutVideocallAudienceContent = Utils.findRequiredView(source, R.id.layout_videocall_audience_content, "field 'mLayoutVideocallAudienceContent'");
    target.mTxtWaitlistCount = Utils.findRequiredViewAsType(source, R.id.txt_waitlist_count, "field 'mTxtWaitlistCount'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveVideoCallFragment target = this.target;
    // Calling unbind twice throws, so it must be called only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first is what makes a second call hit the check above.
    this.target = null;

    target.mLayoutVideocall = null;
    target.mLayoutUsers = null;
    target.mLayoutVideocallUser = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mLayoutVideocallAudience = null;
    target.mTxtJoin = null;
    target.mLayoutVideocallAudienceContent = null;
    target.mTxtWaitlistCount = null;
  }
}
