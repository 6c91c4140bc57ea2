/*
 * Finds the profile editor's views and stores them in EditProfileActivity's fields, then clears
 * those fields in unbind. The fields cover the personal details, avatar, album, education and
 * career sections, the save button and the toolbar. Each lookup throws when its id is missing or
 * the view has another type, and the message names the field. unbind may run only once per
 * binding, because it nulls target before clearing and a second call fails the check.
 */
package com.lorrenia.quasato.profile.editprofile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;

/**
 * An instance holds the activity until unbind, so the activity's fields stay set while the binding
 * lives.
 */
public class EditProfileActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Null means the bindings were cleared.
     */
    private EditProfileActivity target;

    public EditProfileActivity_ViewBinding(EditProfileActivity target) {
        // The decor view is the root of the whole window, so every id inside the activity's
        // content view can be found from it.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds from any given root, so the search is limited to the views under source.
     */
    public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
        this.target = target;

        // This counter is bound from tv_me_username_describe_count, and the next one,
        // mHometownTextCount, from tv_me_username_count.
        target.mDescTextCount = Utils.findRequiredViewAsType(source, R.id.tv_me_username_describe_count, "field 'mDescTextCount'", AppCompatTextView.class);
        target.mHometownTextCount = Utils.findRequiredViewAsType(source, R.id.tv_me_username_count, "field 'mHometownTextCount'", AppCompatTextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView_profile, "field 'mScrollView'", ScrollView.class);
        // Gender, marital status, birthday and the album item are kept as plain Views: only their
        // ids are checked, not their types.
        target.mGenderLayout = Utils.findRequiredView(source, R.id.ll_me_gender, "field 'mGenderLayout'");
        target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
        target.mGenderTextView = Utils.findRequiredViewAsType(source, R.id.tv_me_gender, "field 'mGenderTextView'", AppCompatTextView.class);
        target.mSidTextView = Utils.findRequiredViewAsType(source, R.id.tv_me_sid, "field 'mSidTextView'", AppCompatTextView.class);
        target.mMaritalStatusLayout = Utils.findRequiredView(source, R.id.rl_me_marital_status, "field 'mMaritalStatusLayout'");
        target.mMaritalStatus = Utils.findRequiredViewAsType(source, R.id.tv_me_marital_status, "field 'mMaritalStatus'", AppCompatTextView.class);
        // The hometown container must be a FrameLayout. The education and career containers
        // further down must be RelativeLayouts. Any other type in the layout makes the constructor
        // throw.
        target.mHometownLayout = Utils.findRequiredViewAsType(source, R.id.rl_me_hometown, "field 'mHometownLayout'", FrameLayout.class);
        target.mHometown = Utils.findRequiredViewAsType(source, R.id.et_me_hometown, "field 'mHometown'", EditText.class);
        target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_edit_profile_description, "field 'mEtDesc'", EditText.class);
        target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_edit_profile_user_avatar, "field 'mIvAvatar'", CircleImageView.class);
        target.mBtnReplaceAvatar = Utils.findRequiredViewAsType(source, R.id.btn_change_my_profile_photo, "field 'mBtnReplaceAvatar'", TextView.class);
        target.mBtnDone = Utils.findRequiredViewAsType(source, R.id.btn_edit_profile_save, "field 'mBtnDone'", TextView.class);
        target.mBirthdayLayout = Utils.findRequiredView(source, R.id.ll_me_birthday, "field 'mBirthdayLayout'");
        target.mBirthdayView = Utils.findRequiredViewAsType(source, R.id.tv_me_birthday, "field 'mBirthdayView'", TextView.class);
        target.mItemAlbum = Utils.findRequiredView(source, R.id.album, "field 'mItemAlbum'");
        target.mVgAlbum = Utils.findRequiredViewAsType(source, R.id.vg_album, "field 'mVgAlbum'", LinearLayout.class);
        // mBtnCHooseAlbum must be a TextView found under btn_choose_album.
        target.mBtnCHooseAlbum = Utils.findRequiredViewAsType(source, R.id.btn_choose_album, "field 'mBtnCHooseAlbum'", TextView.class);
        target.mEducationLayout = Utils.findRequiredViewAsType(source, R.id.rl_me_education, "field 'mEducationLayout'", RelativeLayout.class);
        target.mCareerLayout = Utils.findRequiredViewAsType(source, R.id.rl_me_career, "field 'mCareerLayout'", RelativeLayout.class);
        // The education and career lists are bound as separate RecyclerViews, and each has its own
        // add button and empty label below.
        target.mEducationRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_education, "field 'mEducationRecycleView'", RecyclerView.class);
        target.mCareerRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_career, "field 'mCareerRecycleView'", RecyclerView.class);
        target.mAddCareer = Utils.findRequiredViewAsType(source, R.id.add_career, "field 'mAddCareer'", AppCompatTextView.class);
        target.mBottomAddCareer = Utils.findRequiredViewAsType(source, R.id.rl_me_add_career, "field 'mBottomAddCareer'", FrameLayout.class);
        // The id is add_educatioin, spelled as it stands, and must match the layout's id exactly.
        target.mAddEducation = Utils.findRequiredViewAsType(source, R.id.add_educatioin, "field 'mAddEducation'", AppCompatTextView.class);
        target.mBottomAddEducation = Utils.findRequiredViewAsType(source, R.id.rl_me_add_education, "field 'mBottomAddEducation'", FrameLayout.class);
        // mCareer and mEducation take the career_empty and education_empty labels.
        target.mCareer = Utils.findRequiredViewAsType(source, R.id.career_empty, "field 'mCareer'", AppCompatTextView.class);
        target.mEducation = Utils.findRequiredViewAsType(source, R.id.education_empty, "field 'mEducation'", AppCompatTextView.class);
        // Must be the androidx Toolbar. A platform Toolbar under this id fails the type check.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.profile_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        // The same one-shot pattern as the constructor's counterpart: read into a local, check,
        // then null the field.
        EditProfileActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound above is nulled, so the activity holds no views after unbind.
        target.mDescTextCount = null;
        target.mHometownTextCount = null;
        target.mScrollView = null;
        target.mGenderLayout = null;
        target.mEtUsername = null;
        target.mGenderTextView = null;
        target.mSidTextView = null;
        target.mMaritalStatusLayout = null;
        target.mMaritalStatus = null;
        target.mHometownLayout = null;
        target.mHometown = null;
        target.mEtDesc = null;
        target.mIvAvatar = null;
        target.mBtnReplaceAvatar = null;
        target.mBtnDone = null;
        target.mBirthdayLayout = null;
        target.mBirthdayView = null;
        target.mItemAlbum = null;
        target.mVgAlbum = null;
        target.mBtnCHooseAlbum = null;
        target.mEducationLayout = null;
        target.mCareerLayout = null;
        target.mEducationRecycleView = null;
        target.mCareerRecycleView = null;
        target.mAddCareer = null;
        target.mBottomAddCareer = null;
        target.mAddEducation = null;
        target.mBottomAddEducation = null;
        target.mCareer = null;
        target.mEducation = null;
        target.mToolbar = null;
    }
}
