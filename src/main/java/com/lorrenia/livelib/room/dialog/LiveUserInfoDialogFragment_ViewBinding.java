/*
 * Binds the views of a LiveUserInfoDialogFragment from a source view into its fields and wires
 * four click handlers, while unbind undoes both. Every lookup is required, so a missing id or a
 * wrong view type throws while the constructor runs. Clicks go through ButterKnife's
 * DebouncingOnClickListener, which drops rapid repeat clicks before calling the fragment's handler
 * with the clicked view.
 */
package com.lorrenia.livelib.room.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.VerifiedTextView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.online.view.VideoAnimationView;
import com.lorrenia.quasato.user.view.SuperSidView;

public final class LiveUserInfoDialogFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null here means the bindings were already cleared.
   */
  private LiveUserInfoDialogFragment target;

  /**
   * This field and the next three keep the clickable views so unbind can detach their listeners.
   */
  private View viewUserAvatar;

  private View viewBtnFollow;

  private View viewTxtManage;

  private View viewRoot;

  public LiveUserInfoDialogFragment_ViewBinding(final LiveUserInfoDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is not found.
    view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'mUserAvatar' and method 'onClickPosts'");
    // castView throws if the found view is not a BadgeAvatarView.
    target.mUserAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'mUserAvatar'", BadgeAvatarView.class);
    viewUserAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPosts(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_follow, "field 'mBtnFollow' and method 'onClickFollow'");
    target.mBtnFollow = Utils.castView(view, R.id.tv_btn_follow, "field 'mBtnFollow'", TextView.class);
    viewBtnFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFollow(v);
      }
    });
    // Fields without a click handler are looked up and cast in one step.
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mUsername'", LinearGradientTextView.class);
    view = Utils.findRequiredView(source, R.id.txt_manage, "field 'mTxtManage' and method 'onClickMnager'");
    target.mTxtManage = Utils.castView(view, R.id.txt_manage, "field 'mTxtManage'", TextView.class);
    viewTxtManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMnager(v);
      }
    });
    target.mTxtSign = Utils.findRequiredViewAsType(source, R.id.txt_signature, "field 'mTxtSign'", TextView.class);
    target.mTxtSid = Utils.findRequiredViewAsType(source, R.id.tv_user_sid, "field 'mTxtSid'", TextView.class);
    target.mTxtSuperSid = Utils.findRequiredViewAsType(source, R.id.tv_super_sid, "field 'mTxtSuperSid'", SuperSidView.class);
    target.mTxtFollowersNum = Utils.findRequiredViewAsType(source, R.id.txt_followers, "field 'mTxtFollowersNum'", TextView.class);
    target.mTxtFollowingNum = Utils.findRequiredViewAsType(source, R.id.txt_following, "field 'mTxtFollowingNum'", TextView.class);
    target.mTxvPost = Utils.findRequiredViewAsType(source, R.id.txt_works, "field 'mTxvPost'", TextView.class);
    target.mVerifiedImg = Utils.findRequiredViewAsType(source, R.id.iv_v_info_pic, "field 'mVerifiedImg'", ImageView.class);
    target.tvVerifiedInfo = Utils.findRequiredViewAsType(source, R.id.v_info_list, "field 'tvVerifiedInfo'", VerifiedTextView.class);
    target.mLLVinfo = Utils.findRequiredViewAsType(source, R.id.ll_v_info, "field 'mLLVinfo'", LinearLayout.class);
    target.mTxvStarNum = Utils.findRequiredViewAsType(source, R.id.actv_star_num_fragment_overview, "field 'mTxvStarNum'", TextView.class);
    target.mTxvSendStarNum = Utils.findRequiredViewAsType(source, R.id.actv_sent_num_fragment_overview, "field 'mTxvSendStarNum'", TextView.class);
    target.mTailLightView = Utils.findRequiredViewAsType(source, R.id.live_tail_light_view, "field 'mTailLightView'", TailLightView.class);
    // mIdentityBg and mFollowLay are kept as plain View, so no cast is done.
    target.mIdentityBg = Utils.findRequiredView(source, R.id.live_identity_bg, "field 'mIdentityBg'");
    target.mFollowLay = Utils.findRequiredView(source, R.id.follow_lay, "field 'mFollowLay'");
    view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'onClickRoot'");
    // target.root and viewRoot hold the same view; tapping it calls onClickRoot.
    target.root = view;
    viewRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRoot(v);
      }
    });
    target.animView = Utils.findRequiredViewAsType(source, R.id.anim_view, "field 'animView'", VideoAnimationView.class);

    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
  }

  @Override
  public void unbind() {
    LiveUserInfoDialogFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so a later unbind fails even if clearing the fields
    // below throws.
    this.target = null;

    // Every bound field is nulled so the fragment holds no views after unbinding.
    target.mUserAvatar = null;
    target.mBtnFollow = null;
    target.mUsername = null;
    target.mTxtManage = null;
    target.mTxtSign = null;
    target.mTxtSid = null;
    target.mTxtSuperSid = null;
    target.mTxtFollowersNum = null;
    target.mTxtFollowingNum = null;
    target.mTxvPost = null;
    target.mVerifiedImg = null;
    target.tvVerifiedInfo = null;
    target.mLLVinfo = null;
    target.mTxvStarNum = null;
    target.mTxvSendStarNum = null;
    target.mTailLightView = null;
    target.mIdentityBg = null;
    target.mFollowLay = null;
    target.root = null;
    target.animView = null;
    target.placeHolder = null;

    // Removing the listeners drops their references to the fragment held through the click
    // closures.
    this.viewUserAvatar.setOnClickListener(null);
    this.viewUserAvatar = null;
    this.viewBtnFollow.setOnClickListener(null);
    this.viewBtnFollow = null;
    this.viewTxtManage.setOnClickListener(null);
    this.viewTxtManage = null;
    this.viewRoot.setOnClickListener(null);
    this.viewRoot = null;
  }
}
