/*
 * Looks up each of UserInfoItemView's views by id under the source view, assigns them to the
 * target's fields cast to the expected type, and attaches click listeners that call the target's
 * handler methods. Utils.findRequiredView and its typed variant fail when an id is missing or a
 * view has the wrong type, and the message names the field or method. Each view that gets a
 * listener is also kept in a field of its own, so unbind can detach it. unbind can run once: it
 * nulls the target's fields and removes each listener, and a second call throws.
 */
package com.lorrenia.quasato.playdetail.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.view.animView.FollowView;

/**
 * Binds UserInfoItemView's fields (its @BindView ids in item_playdetail_userinfo) and routes the taps of its
 * @OnClick views to their methods.
 */
public class UserInfoItemView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind relies on null to detect a second call.
   */
  private UserInfoItemView target;

  /**
   * The views that carry click listeners are kept apart from the target's fields, so unbind can
   * still reach them after it has nulled those fields.
   */
  private View viewIvAvatar;

  private View viewLytUsher;

  private View viewLytUsherCollab;

  private View viewIvPlayer2Avatar;

  private View viewLytCollab;

  private View viewLlDetailCollab;

  private View viewLytContest;

  public UserInfoItemView_ViewBinding(UserInfoItemView target) {
    // With no separate source, the views are looked up inside the target itself.
    this(target, target);
  }

  public UserInfoItemView_ViewBinding(final UserInfoItemView target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, and it is what an error about a missing
    // id reports.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onAvatarClick'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", BadgeAvatarView.class);
    viewIvAvatar = view;
    // DebouncingOnClickListener filters out repeated clicks in quick succession, so rapid taps
    // reach the handler once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_player2_avatar, "field 'mIvPlayer2Avatar' and method 'onPlayer2AvatarClick'");
    target.mIvPlayer2Avatar = Utils.castView(view, R.id.iv_player2_avatar, "field 'mIvPlayer2Avatar'", BadgeAvatarView.class);
    viewIvPlayer2Avatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayer2AvatarClick();
      }
    });
    target.mIvTypeIcon = Utils.findRequiredViewAsType(source, R.id.iv_type_icon, "field 'mIvTypeIcon'", ImageView.class);
    target.mIvTypeIconCollab = Utils.findRequiredViewAsType(source, R.id.iv_type_icon_collab, "field 'mIvTypeIconCollab'", ImageView.class);
    // Views that need no type beyond View are looked up without a cast.
    target.mLlConnectLine = Utils.findRequiredView(source, R.id.ll_connect_line, "field 'mLlConnectLine'");
    view = Utils.findRequiredView(source, R.id.ll_detail_collab, "field 'mLlDetailCollab' and method 'onCollabJoinClick'");
    // Assigned as a plain View, since the target field takes no narrower type.
    target.mLlDetailCollab = view;
    viewLlDetailCollab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollabJoinClick();
      }
    });
    target.mLlPlayer2Info = Utils.findRequiredViewAsType(source, R.id.ll_player2_info, "field 'mLlPlayer2Info'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lyt_collab, "field 'mLytCollab' and method 'onCollabClick'");
    target.mLytCollab = view;
    viewLytCollab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lyt_contest, "field 'mLytContest' and method 'onContestClick'");
    target.mLytContest = view;
    viewLytContest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContestClick();
      }
    });
    target.mLytDetails = Utils.findRequiredView(source, R.id.lyt_details, "field 'mLytDetails'");
    view = Utils.findRequiredView(source, R.id.lyt_usher, "field 'mLytUsher' and method 'onUsherClick'");
    target.mLytUsher = view;
    viewLytUsher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUsherClick();
      }
    });
    target.mTvContest = Utils.findRequiredViewAsType(source, R.id.tv_contest, "field 'mTvContest'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", HashTagView.class);
    target.mTvGradeDesc = Utils.findRequiredViewAsType(source, R.id.tv_grade_desc, "field 'mTvGradeDesc'", TextView.class);
    target.mTvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'mTvLikeCount'", TextView.class);
    target.mTxtUsher = Utils.findRequiredViewAsType(source, R.id.tv_usher, "field 'mTxtUsher'", TextView.class);
    target.mTxtUsherCollab = Utils.findRequiredViewAsType(source, R.id.tv_usher_collab, "field 'mTxtUsherCollab'", TextView.class);
    target.mTxtJoined = Utils.findRequiredViewAsType(source, R.id.tv_joined, "field 'mTxtJoined'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", UserNameView.class);
    target.mVFollow = Utils.findRequiredViewAsType(source, R.id.v_follow, "field 'mVFollow'", FollowView.class);
    target.mTvPlayer2Desc = Utils.findRequiredViewAsType(source, R.id.tv_player2_desc, "field 'mTvPlayer2Desc'", HashTagView.class);
    target.mTvPlayer2Name = Utils.findRequiredViewAsType(source, R.id.tv_player2_name, "field 'mTvPlayer2Name'", UserNameView.class);
    target.mFvPlayer2 = Utils.findRequiredViewAsType(source, R.id.v_player2_follow, "field 'mFvPlayer2'", FollowView.class);
    // This view has a click handler but no field on the target, so only the listener and the local
    // reference are set up.
    view = Utils.findRequiredView(source, R.id.lyt_usher_collab, "method 'onUsherCollabClick'");
    viewLytUsherCollab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUsherCollabClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoItemView target = this.target;
    // A second unbind would find every stored view already null, so it is refused here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the teardown, so the guard holds even if a later step throws.
    this.target = null;

    target.mIvAvatar = null;
    target.mIvPlayer2Avatar = null;
    target.mIvTypeIcon = null;
    target.mIvTypeIconCollab = null;
    target.mLlConnectLine = null;
    target.mLlDetailCollab = null;
    target.mLlPlayer2Info = null;
    target.mLytCollab = null;
    target.mLytContest = null;
    target.mLytDetails = null;
    target.mLytUsher = null;
    target.mTvContest = null;
    target.mTvDesc = null;
    target.mTvGradeDesc = null;
    target.mTvLikeCount = null;
    target.mTxtUsher = null;
    target.mTxtUsherCollab = null;
    target.mTxtJoined = null;
    target.mTvName = null;
    target.mVFollow = null;
    target.mTvPlayer2Desc = null;
    target.mTvPlayer2Name = null;
    target.mFvPlayer2 = null;

    // Removing the listeners stops these views from holding the target through the anonymous
    // listener classes.
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewLytUsher.setOnClickListener(null);
    viewLytUsher = null;
    viewLytUsherCollab.setOnClickListener(null);
    viewLytUsherCollab = null;
    viewIvPlayer2Avatar.setOnClickListener(null);
    viewIvPlayer2Avatar = null;
    viewLytCollab.setOnClickListener(null);
    viewLytCollab = null;
    viewLlDetailCollab.setOnClickListener(null);
    viewLlDetailCollab = null;
    viewLytContest.setOnClickListener(null);
    viewLytContest = null;
  }
}
