/*
 * Connects the inflated layout's views to BuildCreateFragment's view fields and routes clicks on
 * nine views to the fragment's click methods, following the ButterKnife binding pattern. The
 * constructor looks up each required view, casts it when a typed field needs it, stores it and
 * installs a debouncing listener. Views that receive clicks are also kept in private fields here.
 * unbind reverses all of this exactly once, clearing the fragment's fields and removing every
 * stored listener.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.ktvlib.R;
import com.lorrenia.voicex.view.RoomLabelLayout;

/**
 * Holds the fragment from construction until unbind clears it.
 */
public class BuildCreateFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind runs; unbind checks for null to detect a second call.
     */
    private BuildCreateFragment target;

    /**
     * Views that were given click listeners, kept so unbind can remove the listeners after the
     * fragment's own fields are cleared. languageView has no matching field in the fragment.
     */
    private View backView;
    private View rightView;
    private View renewView;
    private View coverView;
    private View nameView;
    private View joinRuleView;
    private View singRuleView;
    private View roomModeView;
    private View languageView;

    /**
     * Each lookup throws when its ID is missing from source, and the quoted description names the
     * field or method that needed it. A layout missing a view therefore fails at bind time, not
     * later.
     */
    public BuildCreateFragment_ViewBinding(final BuildCreateFragment target, View source) {
        this.target = target;

        View view;
        // A view that backs both a field and a click method is found once, cast for the field, and
        // then given the listener.
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'mImgBackward' and method 'clickBack'");
        target.mImgBackward = Utils.castView(view, R.id.back_iv, "field 'mImgBackward'", ImageView.class);
        backView = view;
        // The debouncing listener drops further clicks until the main thread has moved past the
        // current one, so a quick double tap calls clickBack only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack(p0);
            }
        });
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'mImgSearch'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.right_tv, "field 'mTxtRight' and method 'clickRight'");
        target.mTxtRight = Utils.castView(view, R.id.right_tv, "field 'mTxtRight'", TextView.class);
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRight(p0);
            }
        });
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTxtTitle'", TextView.class);
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        // Both img_renew and lyt_cover call clickSelectPicture, so tapping either one opens the
        // same cover picker.
        view = Utils.findRequiredView(source, R.id.img_renew, "field 'mImgRenew' and method 'clickSelectPicture'");
        target.mImgRenew = Utils.castView(view, R.id.img_renew, "field 'mImgRenew'", ImageView.class);
        renewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSelectPicture(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lyt_cover, "field 'mLytCover' and method 'clickSelectPicture'");
        target.mLytCover = view;
        coverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSelectPicture(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lyt_name, "field 'mLytName' and method 'clickName'");
        target.mLytName = view;
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickName(p0);
            }
        });
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTxtName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lyt_joinrule, "field 'mLytJoinRule' and method 'clickJoinRule'");
        target.mLytJoinRule = view;
        joinRuleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickJoinRule(p0);
            }
        });
        target.mTxtJoinRule = Utils.findRequiredViewAsType(source, R.id.txt_joinrule, "field 'mTxtJoinRule'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lyt_singrule, "field 'mLytSingRule' and method 'clickSingRule'");
        target.mLytSingRule = view;
        singRuleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSingRule(p0);
            }
        });
        target.mTxtSingRule = Utils.findRequiredViewAsType(source, R.id.txt_singrule, "field 'mTxtSingRule'", TextView.class);
        target.mTxtLanguage = Utils.findRequiredViewAsType(source, R.id.txt_lanaguage_text, "field 'mTxtLanguage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lyt_room_mode, "field 'mLytRoomMode' and method 'clickRoomMode'");
        target.mLytRoomMode = view;
        roomModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRoomMode(p0);
            }
        });
        target.mTxtRoomModeType = Utils.findRequiredViewAsType(source, R.id.txt_room_mode_type, "field 'mTxtRoomModeType'", TextView.class);
        // Plain View fields need no cast, so the untyped lookup is enough.
        target.createRoomButton = Utils.findRequiredView(source, R.id.create_room_button, "field 'createRoomButton'");
        target.roomLabelLayout = Utils.findRequiredViewAsType(source, R.id.room_tag_layout, "field 'roomLabelLayout'", RoomLabelLayout.class);
        target.roomLabelContainer = Utils.findRequiredView(source, R.id.lyt_room_tag, "field 'roomLabelContainer'");
        target.loadingLayout = Utils.findRequiredView(source, R.id.lyt_loading, "field 'loadingLayout'");
        target.tvUpdateCoverTips = Utils.findRequiredViewAsType(source, R.id.tv_update_cover_tips, "field 'tvUpdateCoverTips'", TextView.class);
        // Bound only for its click method, so the fragment has no field for this view.
        view = Utils.findRequiredView(source, R.id.lyt_language, "method 'clickLanguage'");
        languageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLanguage(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BuildCreateFragment target = this.target;
        // A second unbind throws instead of silently doing nothing. Clearing target first marks
        // this binding as used up.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the fragment keeps no references to the discarded view tree.
        target.mImgBackward = null;
        target.mImgSearch = null;
        target.mTxtRight = null;
        target.mTxtTitle = null;
        target.mImgCover = null;
        target.mImgRenew = null;
        target.mLytCover = null;
        target.mLytName = null;
        target.mTxtName = null;
        target.mLytJoinRule = null;
        target.mTxtJoinRule = null;
        target.mLytSingRule = null;
        target.mTxtSingRule = null;
        target.mTxtLanguage = null;
        target.mLytRoomMode = null;
        target.mTxtRoomModeType = null;
        target.createRoomButton = null;
        target.roomLabelLayout = null;
        target.roomLabelContainer = null;
        target.loadingLayout = null;
        target.tvUpdateCoverTips = null;

        // Removes each listener before dropping its view, so no click can reach the fragment after
        // unbinding.
        backView.setOnClickListener(null);
        backView = null;
        rightView.setOnClickListener(null);
        rightView = null;
        renewView.setOnClickListener(null);
        renewView = null;
        coverView.setOnClickListener(null);
        coverView = null;
        nameView.setOnClickListener(null);
        nameView = null;
        joinRuleView.setOnClickListener(null);
        joinRuleView = null;
        singRuleView.setOnClickListener(null);
        singRuleView = null;
        roomModeView.setOnClickListener(null);
        roomModeView = null;
        languageView.setOnClickListener(null);
        languageView = null;
    }
}
