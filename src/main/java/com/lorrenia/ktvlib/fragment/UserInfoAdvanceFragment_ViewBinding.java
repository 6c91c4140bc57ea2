/*
 * Binds a UserInfoAdvanceFragment to its inflated view: the constructor looks up each view by id,
 * stores it in the fragment's fields, and attaches click listeners that call the matching fragment
 * method. Views that get listeners are also kept in this binder's own fields, so unbind can detach
 * those listeners later. The constructor must run after the layout is inflated and before the
 * fragment reads its fields. unbind reverses the binding and may succeed only once, because the
 * target field serves as the bound flag: it is non-null from construction until unbind clears it.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.VerifiedTextView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.view.BaseFollowButton;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.online.view.VideoAnimationView;
import com.lorrenia.quasato.user.view.SuperSidView;

public class UserInfoAdvanceFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind clears it first, so a second unbind sees null and throws.
     */
    private UserInfoAdvanceFragment target;
    /**
     * The view fields hold only the views that received listeners, fourteen in all, because unbind
     * needs them to remove those listeners; views bound without a click handler are reached only
     * through the target.
     */
    private View viewTvManager;
    private View viewTvReport;
    private View viewImgAvatar;
    private View viewBtnFollow;
    private View viewBtnAt;
    private View viewBtnRequestMic;
    private View viewBtnUserProfile;
    private View viewLytFollowers;
    private View viewLytFollowing;
    private View viewLytWorks;
    private View viewLytGifts;
    private View viewRoot;
    private View viewImgClose;
    private View viewBtnChat;

    /**
     * target is final because every anonymous listener below captures it; each listener keeps the
     * fragment reachable from its view until unbind removes it.
     */
    public UserInfoAdvanceFragment_ViewBinding(final UserInfoAdvanceFragment target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException naming this description string when the id
        // is not found in source, so a layout change shows which field and method broke.
        View tvManagerView = Utils.findRequiredView(source, R.id.tv_manager, "field 'tvManager' and method 'clickManager'");
        // castView checks the found view against the field's type and throws IllegalStateException
        // with this description on a mismatch.
        target.tvManager = Utils.castView(tvManagerView, R.id.tv_manager, "field 'tvManager'", TextView.class);
        // Kept beside the fragment field because unbind nulls the fragment field first and still
        // needs this view to remove its listener.
        this.viewTvManager = tvManagerView;
        // DebouncingOnClickListener shares one enabled flag across all instances, so after one click
        // every debounced view here ignores taps until the main thread runs its next posted task.
        tvManagerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // The listener calls through the captured target, not this.target, so a tap still
                // reaches the fragment until unbind removes the listener.
                target.clickManager(v);
            }
        });
        View tvReportView = Utils.findRequiredView(source, R.id.tv_report, "field 'tvReport' and method 'clickReport'");
        target.tvReport = Utils.castView(tvReportView, R.id.tv_report, "field 'tvReport'", TextView.class);
        this.viewTvReport = tvReportView;
        tvReportView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickReport(v);
            }
        });
        // The avatar, the profile button and the works layout all route to toUserProfile, so that
        // method receives any of three different views.
        View imgAvatarView = Utils.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar' and method 'toUserProfile'");
        target.mImgAvatar = Utils.castView(imgAvatarView, R.id.img_avatar, "field 'mImgAvatar'", BadgeAvatarView.class);
        this.viewImgAvatar = imgAvatarView;
        imgAvatarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.toUserProfile(v);
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one step for views that
        // have no click handler, so none of them is stored in this binder.
        target.mStateName = Utils.findRequiredViewAsType(source, R.id.txt_stagename, "field 'mStateName'", LinearGradientTextView.class);
        target.mTxtSid = Utils.findRequiredViewAsType(source, R.id.txt_sid, "field 'mTxtSid'", TextView.class);
        target.mTxtSuperSid = Utils.findRequiredViewAsType(source, R.id.txt_super_sid, "field 'mTxtSuperSid'", SuperSidView.class);
        // followButton must be a BaseFollowButton; a different class in the layout fails at this
        // cast instead of at first use.
        View btnFollowView = Utils.findRequiredView(source, R.id.btn_follow, "field 'followButton' and method 'clickFollow'");
        target.followButton = Utils.castView(btnFollowView, R.id.btn_follow, "field 'followButton'", BaseFollowButton.class);
        this.viewBtnFollow = btnFollowView;
        btnFollowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickFollow(v);
            }
        });
        // atButton and requestMicButton are checked as ImageView, so subclasses pass and other
        // widgets fail at bind time.
        View btnAtView = Utils.findRequiredView(source, R.id.btn_at, "field 'atButton' and method 'clickAt'");
        target.atButton = Utils.castView(btnAtView, R.id.btn_at, "field 'atButton'", ImageView.class);
        this.viewBtnAt = btnAtView;
        btnAtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickAt(v);
            }
        });
        View btnRequestMicView = Utils.findRequiredView(source, R.id.btn_request_mic, "field 'requestMicButton' and method 'clickRequestMic'");
        target.requestMicButton = Utils.castView(btnRequestMicView, R.id.btn_request_mic, "field 'requestMicButton'", ImageView.class);
        this.viewBtnRequestMic = btnRequestMicView;
        btnRequestMicView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickRequestMic(v);
            }
        });
        // No cast here: btnUserProfile is stored as a plain View, so any view type in the layout
        // is accepted.
        View btnUserProfileView = Utils.findRequiredView(source, R.id.btn_user_profile, "field 'btnUserProfile' and method 'toUserProfile'");
        // Also kept in viewBtnUserProfile; the same view object lives in two places until unbind
        // clears both.
        target.btnUserProfile = btnUserProfileView;
        this.viewBtnUserProfile = btnUserProfileView;
        btnUserProfileView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.toUserProfile(v);
            }
        });
        // Like placeHolder, vSendGift and vUserMenu below, this field takes any view type without
        // a check.
        target.mActionLayout = Utils.findRequiredView(source, R.id.layout_action, "field 'mActionLayout'");
        // Each counter row is a clickable layout paired with a text field looked up right after
        // it; the layout, not the text, gets the listener.
        View lytFollowersView = Utils.findRequiredView(source, R.id.lyt_followers, "field 'mLytFollowers' and method 'clickFollowers'");
        target.mLytFollowers = lytFollowersView;
        this.viewLytFollowers = lytFollowersView;
        lytFollowersView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickFollowers(v);
            }
        });
        target.mTxtFollowers = Utils.findRequiredViewAsType(source, R.id.txt_followers, "field 'mTxtFollowers'", TextView.class);
        View lytFollowingView = Utils.findRequiredView(source, R.id.lyt_following, "field 'mLytFollowing' and method 'clickFollowing'");
        target.mLytFollowing = lytFollowingView;
        this.viewLytFollowing = lytFollowingView;
        lytFollowingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickFollowing(v);
            }
        });
        target.mTxtFollowing = Utils.findRequiredViewAsType(source, R.id.txt_following, "field 'mTxtFollowing'", TextView.class);
        // The works entry opens the profile rather than calling a works method of its own.
        View lytWorksView = Utils.findRequiredView(source, R.id.lyt_works, "field 'mLytWorks' and method 'toUserProfile'");
        target.mLytWorks = lytWorksView;
        this.viewLytWorks = lytWorksView;
        lytWorksView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.toUserProfile(v);
            }
        });
        target.mTxtWorks = Utils.findRequiredViewAsType(source, R.id.txt_works, "field 'mTxtWorks'", TextView.class);
        View lytGiftsView = Utils.findRequiredView(source, R.id.lyt_gifts, "field 'mLytGifts' and method 'clickGifts'");
        target.mLytGifts = lytGiftsView;
        this.viewLytGifts = lytGiftsView;
        lytGiftsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickGifts(v);
            }
        });
        target.mTxtGifts = Utils.findRequiredViewAsType(source, R.id.txt_gifts, "field 'mTxtGifts'", TextView.class);
        target.mTxtSignature = Utils.findRequiredViewAsType(source, R.id.txt_signature, "field 'mTxtSignature'", TextView.class);
        target.mActvReceived = Utils.findRequiredViewAsType(source, R.id.actv_star_num_fragment_overview, "field 'mActvReceived'", AppCompatTextView.class);
        target.mActvSent = Utils.findRequiredViewAsType(source, R.id.actv_sent_num_fragment_overview, "field 'mActvSent'", AppCompatTextView.class);
        target.mLLVinfo = Utils.findRequiredViewAsType(source, R.id.ll_v_info, "field 'mLLVinfo'", LinearLayout.class);
        target.mImgVinfoPic = Utils.findRequiredViewAsType(source, R.id.iv_v_info_pic, "field 'mImgVinfoPic'", ImageView.class);
        target.tvVerifiedInfo = Utils.findRequiredViewAsType(source, R.id.v_info_list, "field 'tvVerifiedInfo'", VerifiedTextView.class);
        // mFlayoutBG is declared as ViewGroup, so any layout container with this id passes the
        // check.
        target.mFlayoutBG = Utils.findRequiredViewAsType(source, R.id.fl_bg, "field 'mFlayoutBG'", ViewGroup.class);
        target.tailLightView = Utils.findRequiredViewAsType(source, R.id.tail_light_view, "field 'tailLightView'", TailLightView.class);
        target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
        // animView and tailLightView use project view classes; a plain View in the layout under
        // these ids fails the type check.
        target.animView = Utils.findRequiredViewAsType(source, R.id.anim_view, "field 'animView'", VideoAnimationView.class);
        target.vSendGift = Utils.findRequiredView(source, R.id.iv_user_card_send_gift, "field 'vSendGift'");
        target.vUserMenu = Utils.findRequiredView(source, R.id.layout_user_menu, "field 'vUserMenu'");
        // The root, close icon and chat button get a listener but no fragment field; this binder
        // keeps them only so unbind can clear the listener.
        View rootView = Utils.findRequiredView(source, R.id.root, "method 'clickRoot'");
        this.viewRoot = rootView;
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickRoot(v);
            }
        });
        View imgCloseView = Utils.findRequiredView(source, R.id.img_close, "method 'clickImgClose'");
        this.viewImgClose = imgCloseView;
        imgCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickImgClose(v);
            }
        });
        View btnChatView = Utils.findRequiredView(source, R.id.btn_chat, "method 'clickChat'");
        this.viewBtnChat = btnChatView;
        btnChatView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.clickChat(v);
            }
        });
    }

    /**
     * Nulls every fragment field first, then removes each listener and drops the binder's
     * references, so neither the views nor the listeners keep the fragment alive.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        // Copied to a local so the field can be cleared before the work, making any repeated call
        // fail at the null check.
        UserInfoAdvanceFragment target = this.target;
        if (target != null) {
            this.target = null;
            // Fragment fields are cleared in the same order they were bound, one per bound field,
            // including the views that carry listeners.
            target.tvManager = null;
            target.tvReport = null;
            target.mImgAvatar = null;
            target.mStateName = null;
            target.mTxtSid = null;
            target.mTxtSuperSid = null;
            target.followButton = null;
            target.atButton = null;
            target.requestMicButton = null;
            target.btnUserProfile = null;
            target.mActionLayout = null;
            target.mLytFollowers = null;
            target.mTxtFollowers = null;
            target.mLytFollowing = null;
            target.mTxtFollowing = null;
            target.mLytWorks = null;
            target.mTxtWorks = null;
            target.mLytGifts = null;
            target.mTxtGifts = null;
            target.mTxtSignature = null;
            target.mActvReceived = null;
            target.mActvSent = null;
            target.mLLVinfo = null;
            target.mImgVinfoPic = null;
            target.tvVerifiedInfo = null;
            target.mFlayoutBG = null;
            target.tailLightView = null;
            target.placeHolder = null;
            target.animView = null;
            target.vSendGift = null;
            target.vUserMenu = null;
            // Removing the listener matters because each anonymous listener holds the fragment;
            // nulling the field alone would leave the view pointing at it.
            this.viewTvManager.setOnClickListener(null);
            this.viewTvManager = null;
            this.viewTvReport.setOnClickListener(null);
            this.viewTvReport = null;
            this.viewImgAvatar.setOnClickListener(null);
            this.viewImgAvatar = null;
            this.viewBtnFollow.setOnClickListener(null);
            this.viewBtnFollow = null;
            this.viewBtnAt.setOnClickListener(null);
            this.viewBtnAt = null;
            this.viewBtnRequestMic.setOnClickListener(null);
            this.viewBtnRequestMic = null;
            this.viewBtnUserProfile.setOnClickListener(null);
            this.viewBtnUserProfile = null;
            this.viewLytFollowers.setOnClickListener(null);
            this.viewLytFollowers = null;
            this.viewLytFollowing.setOnClickListener(null);
            this.viewLytFollowing = null;
            this.viewLytWorks.setOnClickListener(null);
            this.viewLytWorks = null;
            this.viewLytGifts.setOnClickListener(null);
            this.viewLytGifts = null;
            this.viewRoot.setOnClickListener(null);
            this.viewRoot = null;
            this.viewImgClose.setOnClickListener(null);
            this.viewImgClose = null;
            this.viewBtnChat.setOnClickListener(null);
            this.viewBtnChat = null;
            return;
        }
        // Reached on a second unbind, or any call after the target was cleared.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
