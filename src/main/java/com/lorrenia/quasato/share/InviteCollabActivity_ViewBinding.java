/*
 * Binds the invite screen's seventeen view fields from a source view and clears them on unbind.
 * The one-argument constructor uses the activity's window decor view as the source, so
 * setContentView must have run first. unbind works once and throws on any later call.
 */
package com.lorrenia.quasato.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.RoundProgressBar;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;

public class InviteCollabActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null value marks the binding as cleared.
     */
    private InviteCollabActivity target;

    public InviteCollabActivity_ViewBinding(InviteCollabActivity target) {
        // The decor view holds the whole window, so every id set through setContentView can be
        // found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    public InviteCollabActivity_ViewBinding(InviteCollabActivity target, View source) {
        this.target = target;

        // Every lookup throws if its id is absent, and the typed lookups also throw if the view
        // has the wrong class; the message names the field, so a layout change that drops or
        // retypes one of these views fails here at bind time.
        target.mLytContainer = Utils.findRequiredView(source, R.id.lyt_container, "field 'mLytContainer'");
        target.mImgBackground = Utils.findRequiredViewAsType(source, R.id.img_background, "field 'mImgBackground'", ImageView.class);
        target.mLytHeader = Utils.findRequiredViewAsType(source, R.id.lyt_header, "field 'mLytHeader'", AppBarLayout.class);
        target.mLytTopbar = Utils.findRequiredViewAsType(source, R.id.lyt_topbar, "field 'mLytTopbar'", CollapsingToolbarLayout.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        // mTvDone, like mLytContainer, needs only a View, so no type check is made for it.
        target.mTvDone = Utils.findRequiredView(source, R.id.tv_done, "field 'mTvDone'");
        target.mLytThirds = Utils.findRequiredViewAsType(source, R.id.lyt_thirds, "field 'mLytThirds'", ViewGroup.class);
        target.mRccThirds = Utils.findRequiredViewAsType(source, R.id.rcc_thirds, "field 'mRccThirds'", RecyclerView.class);
        target.mTxtInviteInapp = Utils.findRequiredViewAsType(source, R.id.txt_invite_inapp, "field 'mTxtInviteInapp'", TextView.class);
        target.mLytEmpty = Utils.findRequiredViewAsType(source, R.id.lyt_empty, "field 'mLytEmpty'", ViewGroup.class);
        // The friends list must be a TypeRecyclerView, because the activity calls its pull-refresh
        // and load-more switches.
        target.mRccFriends = Utils.findRequiredViewAsType(source, R.id.rcc_friends, "field 'mRccFriends'", TypeRecyclerView.class);
        target.mCbInviteFollowers = Utils.findRequiredViewAsType(source, R.id.cb_invite_followers, "field 'mCbInviteFollowers'", CheckBox.class);
        target.mCbInviteFamily = Utils.findRequiredViewAsType(source, R.id.cb_invite_family, "field 'mCbInviteFamily'", CheckBox.class);
        target.mTvUploadVideo = Utils.findRequiredViewAsType(source, R.id.tv_upload_video, "field 'mTvUploadVideo'", TextView.class);
        target.mTvUploadTip = Utils.findRequiredViewAsType(source, R.id.tv_uploading_tip, "field 'mTvUploadTip'", TextView.class);
        target.mTvUploadSuccessBtn = Utils.findRequiredViewAsType(source, R.id.tv_uplpad_success_btn, "field 'mTvUploadSuccessBtn'", TextView.class);
        target.mPbUploadVideo = Utils.findRequiredViewAsType(source, R.id.pb_upload_video, "field 'mPbUploadVideo'", RoundProgressBar.class);
    }

    @Override
    public void unbind() {
        InviteCollabActivity target = this.target;
        // Checked before clearing, so a second unbind fails loudly instead of passing unnoticed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so any code still holding the activity
        // must not touch them.
        target.mLytContainer = null;
        target.mImgBackground = null;
        target.mLytHeader = null;
        target.mLytTopbar = null;
        target.mTxtTitle = null;
        target.mTvDone = null;
        target.mLytThirds = null;
        target.mRccThirds = null;
        target.mTxtInviteInapp = null;
        target.mLytEmpty = null;
        target.mRccFriends = null;
        target.mCbInviteFollowers = null;
        target.mCbInviteFamily = null;
        target.mTvUploadVideo = null;
        target.mTvUploadTip = null;
        target.mTvUploadSuccessBtn = null;
        target.mPbUploadVideo = null;
    }
}
