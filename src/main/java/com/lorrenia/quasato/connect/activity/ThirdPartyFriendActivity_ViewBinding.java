/*
 * Connects ThirdPartyFriendActivity's view fields and click handlers to the views found under a
 * root view, and undoes it in unbind. The constructor looks up each required view by id and
 * assigns it to the activity. It attaches debouncing click listeners that call back, followAll,
 * invite and noNetRefresh. The four clickable views are kept so unbind can detach their listeners;
 * unbind works once and throws if called again.
 */
package com.lorrenia.quasato.connect.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class ThirdPartyFriendActivity_ViewBinding implements Unbinder {
  private ThirdPartyFriendActivity target;

  /**
   * The four view fields below are kept only so unbind can remove their listeners.
   */
  private View viewFollowAll;

  private View viewBack;

  private View viewInvite;

  private View viewNoDataRefresh;

  /**
   * Uses the window's decor view as the root, so the content view must already be set.
   */
  public ThirdPartyFriendActivity_ViewBinding(ThirdPartyFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThirdPartyFriendActivity_ViewBinding(final ThirdPartyFriendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type; the quoted
    // string names the field in that error.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTvTitle'", TextView.class);
    target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
    target.mLayoutNoNetWork = Utils.findRequiredViewAsType(source, R.id.ly_no_network, "field 'mLayoutNoNetWork'", FrameLayout.class);
    // This id serves both a field and a click method, so the view is found once and then cast.
    view = Utils.findRequiredView(source, R.id.third_party_follow_all, "field 'mTvFollowAll' and method 'followAll'");
    target.mTvFollowAll = Utils.castView(view, R.id.third_party_follow_all, "field 'mTvFollowAll'", TextView.class);
    viewFollowAll = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followAll();
      }
    });
    target.mTvFriendNum = Utils.findRequiredViewAsType(source, R.id.third_party_num_txt, "field 'mTvFriendNum'", TextView.class);
    target.mLyTopNumber = Utils.findRequiredViewAsType(source, R.id.third_party_top_number_layout, "field 'mLyTopNumber'", RelativeLayout.class);
    target.mRvFriend = Utils.findRequiredViewAsType(source, R.id.third_party_friend_list, "field 'mRvFriend'", TypeRecyclerView.class);
    target.mRlNoFriend = Utils.findRequiredViewAsType(source, R.id.layout_no_friend, "field 'mRlNoFriend'", RelativeLayout.class);
    target.mTvNoFriend = Utils.findRequiredViewAsType(source, R.id.txt_no_friend, "field 'mTvNoFriend'", TextView.class);
    target.mTvFindMore = Utils.findRequiredViewAsType(source, R.id.txt_find_more, "field 'mTvFindMore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.third_party_invite, "field 'mTvInvite' and method 'invite'");
    target.mTvInvite = Utils.castView(view, R.id.third_party_invite, "field 'mTvInvite'", TextView.class);
    viewInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.invite();
      }
    });
    // The back button has no field, only a listener.
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nodata_refresh, "method 'noNetRefresh'");
    viewNoDataRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noNetRefresh();
      }
    });
  }

  @Override
  public void unbind() {
    ThirdPartyFriendActivity target = this.target;
    // A null target means the bindings are already cleared, so a second call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mImgSearch = null;
    target.mLayoutNoNetWork = null;
    target.mTvFollowAll = null;
    target.mTvFriendNum = null;
    target.mLyTopNumber = null;
    target.mRvFriend = null;
    target.mRlNoFriend = null;
    target.mTvNoFriend = null;
    target.mTvFindMore = null;
    target.mTvInvite = null;

    // Removing the listeners stops the views from keeping references to the activity.
    viewFollowAll.setOnClickListener(null);
    viewFollowAll = null;
    viewInvite.setOnClickListener(null);
    viewInvite = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewNoDataRefresh.setOnClickListener(null);
    viewNoDataRefresh = null;
  }
}
