/*
 * Finds the profile header's views under source and stores them in the fragment's fields, then
 * clears those fields in unbind. Each lookup throws when its id is missing or the view has another
 * type, and the message names the field. The constructor and unbind are a pair: unbind may run
 * once per binding, and a second call throws because target is already null.
 */
package com.lorrenia.quasato.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.VerifiedTextView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.album.mv.AlbumView;
import com.lorrenia.quasato.user.view.ProfileUserNameView;

/**
 * Binds the profile header's views (the fragment sets their clicks itself).
 */
public class OverviewFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as released.
     */
    private OverviewFragment target;

    public OverviewFragment_ViewBinding(OverviewFragment target, View source) {
        this.target = target;

        // Kept as a plain View, so this lookup checks only that the id exists. The other lookups
        // also check the view's type.
        target.mLytOverview = Utils.findRequiredView(source, R.id.lyt_overview, "field 'mLytOverview'");
        target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mIvBackground'", ImageView.class);
        target.mAbmAlbum = Utils.findRequiredViewAsType(source, R.id.abm_album, "field 'mAbmAlbum'", AlbumView.class);
        target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'mImgAvatar'", BadgeAvatarView.class);
        target.mGuardianAngelImageView = Utils.findRequiredViewAsType(source, R.id.guardian_angel_image_view, "field 'mGuardianAngelImageView'", CircleImageView.class);
        target.mGuardianAngelLayout = Utils.findRequiredViewAsType(source, R.id.guardian_angel_layout, "field 'mGuardianAngelLayout'", FrameLayout.class);
        // This field takes the view whose id is profile_user_name_view, and it must be a
        // ProfileUserNameView.
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.profile_user_name_view, "field 'mTvUserName'", ProfileUserNameView.class);
        target.mMedalRecyclerView = Utils.findRequiredViewAsType(source, R.id.medal_recyclerview, "field 'mMedalRecyclerView'", RecyclerView.class);
        // mNuserNameId must be a plain TextView found under tv_user_name_id.
        target.mNuserNameId = Utils.findRequiredViewAsType(source, R.id.tv_user_name_id, "field 'mNuserNameId'", TextView.class);
        target.mimgSignature = Utils.findRequiredViewAsType(source, R.id.img_signature, "field 'mimgSignature'", ImageView.class);
        target.tvVerifiedInfo = Utils.findRequiredViewAsType(source, R.id.tv_verified_info, "field 'tvVerifiedInfo'", VerifiedTextView.class);
        target.mLLVinfo = Utils.findRequiredViewAsType(source, R.id.ll_vinfo, "field 'mLLVinfo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The field is read into a local and then nulled before the clearing, so any later call
        // fails the check above.
        OverviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field drops the fragment's hold on the views, so they can be freed while
        // the fragment itself lives on.
        target.mLytOverview = null;
        target.mIvBackground = null;
        target.mAbmAlbum = null;
        target.mImgAvatar = null;
        target.mGuardianAngelImageView = null;
        target.mGuardianAngelLayout = null;
        target.mTvUserName = null;
        target.mMedalRecyclerView = null;
        target.mNuserNameId = null;
        target.mimgSignature = null;
        target.tvVerifiedInfo = null;
        target.mLLVinfo = null;
    }
}
