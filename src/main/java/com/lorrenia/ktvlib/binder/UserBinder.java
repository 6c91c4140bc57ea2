/*
 * Fills a room member row from a RoomUserModel. The row shows an avatar with verified type and
 * pendant, role labels (owner, co-owner, admin, broad), a level view, the stage name in a colour
 * or an animated gradient, and a noble label image loaded through ImageLoader2. The row's click
 * listener is set once, when the holder is created, and reads holder.user at click time. bindUser
 * overwrites holder.user on every bind, so a click always reports the user currently shown.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.view.UserNameView;

public class UserBinder extends ItemViewBinder<RoomBean.RoomUserModel, UserBinder.ViewHolder> {

    /**
     * Given at construction and possibly null, in which case row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Context passed to ImageLoader2 when loading the noble label.
     */
    private Context context;

    public UserBinder(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected UserBinder.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_ktv_room_user, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set only once per holder, because it reads holder.user when clicked instead of capturing
        // the user.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.user);
                }

            }
        });
        return holder;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, RoomBean.RoomUserModel user) {
        bindUser(holder, user);
    }

    protected void bindUser(ViewHolder holder, RoomBean.RoomUserModel user) {

        // Must be set here, because the click listener from createViewHolder reads this field.
        holder.user = user;

        // With an empty avatar URL, the avatar view is bound with an empty URL so no previous avatar remains.
        if (!TextUtils.isEmpty(user.avatar))
            holder.avatar.setAvatar(user.avatar, KtvRoomHelper.getUserVerifiedType(user), getPendantUrl(user), getPendantType(user));
        else
            holder.avatar.setAvatar("", KtvRoomHelper.getUserVerifiedType(user), getPendantUrl(user), getPendantType(user));
        // GONE collapses the label's space when the user lacks that role.
        holder.mOwner.setVisibility(user.isOwner ? View.VISIBLE : View.GONE);
        holder.coOwner.setVisibility(user.isCoOwner ? View.VISIBLE : View.GONE);
        holder.admin.setVisibility(user.isAdmin() ? View.VISIBLE : View.GONE);
        holder.broad.setVisibility(user.isBroad ? View.VISIBLE : View.GONE);
        // Passes an empty name, so only the level values are shown here.
        holder.userNameView.setUserName("", user.userLevel, user.vipLevel);
        holder.stagename.setText(user.stageName);
        // This colour survives only in the gradient branch; the other branch replaces it below.
        holder.stagename.setTextColor(ResourceUtils.getColor(user.vipLevel > 0 ? R.color.st_pink : R.color.text_title_color_primary));

        // Animated gradient name when both name colors are set
        if (user != null && !TextUtils.isEmpty(user.userNameColorModel.baseColor) && !TextUtils.isEmpty(user.userNameColorModel.lightColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a malformed hex value.
            int baseColor = Color.parseColor(user.userNameColorModel.baseColor);
            int lightColor = Color.parseColor(user.userNameColorModel.lightColor);
            holder.stagename.setBaseColor(baseColor);
            holder.stagename.setLightColor(lightColor);
            holder.stagename.setHasColorAnimation(true);

        } else {
            // A user with vipLevel greater than 0 gets pink; every other user gets st_light_black.
            holder.stagename.setTextColor(ResourceUtils.getColor(user != null && user.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));
            // Turns off the animation that a recycled row may still have from a previous user.
            holder.stagename.setHasColorAnimation(false);
        }

        // The label is shown only when the user is noble, the label is visible, and the image URL
        // is non-empty.
        if (user != null && user.isNoble && user.isNobleVisiable && !TextUtils.isEmpty(user.nobleUserModel.nobleImage)) {
            ImageLoader2.with(context)
                    .load(user.nobleUserModel.nobleImage)
                    .dontAnimate()
                    .fitCenter()
                    .into(holder.ivNobleLabel);
            holder.ivNobleLabel.setVisibility(View.VISIBLE);
        } else {
            // Hides the label so a recycled row does not keep the previous user's image visible.
            holder.ivNobleLabel.setVisibility(View.GONE);

        }

    }

    /**
     * Uses 0 when there is no pendant info.
     */
    private int getPendantType(RoomBean.RoomUserModel user) {
        return user.portraitPendantInfo != null ? user.portraitPendantInfo.type : 0;
    }

    /**
     * Returns an empty string when either the pendant info or its URL is null, so setAvatar never
     * receives null.
     */
    private String getPendantUrl(RoomBean.RoomUserModel user) {
        return user.portraitPendantInfo != null && user.portraitPendantInfo.url != null ? user.portraitPendantInfo.url : "";
    }


    /**
     * An inner class, so each holder keeps a reference to its UserBinder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_avatar)
        BadgeAvatarView avatar;

        @BindView(R.id.txt_admin)
        TextView admin;
        @BindView(R.id.txt_owner)
        TextView mOwner;
        @BindView(R.id.txt_co_owner)
        TextView coOwner;
        @BindView(R.id.txt_broad)
        TextView broad;
        @BindView(R.id.txt_stagename)
        LinearGradientTextView stagename;
        @BindView(R.id.user_levels)
        UserNameView userNameView;
        @BindView(R.id.iv_noble_label)
        ImageView ivNobleLabel;

        /**
         * The user from the latest bind, read by the row click listener.
         */
        public RoomBean.RoomUserModel user;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
