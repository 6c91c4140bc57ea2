/*
 * Lists online users in a RecyclerView, each row with name, avatar, badges and tail lights.
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder. bindHolder fills
 * a row from the UserInfo at that position and hides the row when that entry is null. The name
 * gets colour animation with a base and a light colour when the user's nameHighId resolves through
 * EffectManager to an effect with both colours; otherwise it uses a fixed colour chosen by
 * vipLevel. Row clicks go to itemClickListener with the holder's adapter position at click time.
 */
package com.lorrenia.ktvlib.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.online.party.MemberRoleTags;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.EffectModel;

import java.util.List;

public class PartyOnlineUserListAdapter extends RecyclerView.Adapter {

    private List<UserInfo> users;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((Holder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public Holder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ktv_viewer_list_normal, viewGroup, false);
        return new Holder(view);
    }

    public void bindHolder(Holder holder, int rvPosition) {
        // With a null list or a position past the end, the holder is left untouched instead of
        // throwing.
        if (users == null || rvPosition >= users.size()) {
            return;
        }
        final UserInfo user = users.get(rvPosition);
        if (user != null) {
            holder.tvName.setText(user.nickName);
            holder.tvName.setTextColor(ResourceUtils.getColor(user.vipLevel > 0 ? R.color.st_pink : R.color.text_title_color_primary));
            // Stays 0 when extraBean has no verified info or no verified type, so setAvatar always
            // receives a number.
            int verifiedType = 0;
            if (user.extraBean.verifiedInfo != null && user.extraBean.verifiedInfo.verifiedType != null) {
                verifiedType = user.extraBean.verifiedInfo.verifiedType;
            }
            holder.civAvatar.setAvatar(user.profile_image, verifiedType, KtvRoomHelper.getPendantUrl(user.extraBean), KtvRoomHelper.getPendantType(user.extraBean));
            holder.rootView.setVisibility(View.VISIBLE);
            // The lambda captures this row's user; the position is read from the holder only when
            // the click happens.
            holder.rootView.setOnClickListener((v) -> {
                onItemClick(user, holder, v);
            });
            if (!TextUtils.isEmpty(user.extraBean.nameHighId)) {
                EffectModel effectModel = EffectManager.getInstance().findNameHigh(user.extraBean.nameHighId);
                // Both colour strings must be non-empty. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                if (effectModel != null && !TextUtils.isEmpty(effectModel.color) && !TextUtils.isEmpty(effectModel.highlightColor)) {
                    int baseColor = Color.parseColor(effectModel.color);
                    int highlightColor = Color.parseColor(effectModel.highlightColor);
                    holder.tvName.setBaseColor(baseColor);
                    holder.tvName.setLightColor(highlightColor);
                    holder.tvName.setHasColorAnimation(true);
                } else {
                    // Turns off animation left on a recycled holder when the effect is not found
                    // or lacks a colour.
                    holder.tvName.setHasColorAnimation(false);
                }
            } else {
                // Without a name effect, users with vipLevel above 0 get pink and others light
                // black, replacing the colour set earlier in this method.
                holder.tvName.setTextColor(ResourceUtils.getColor(user != null && user.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));
                holder.tvName.setHasColorAnimation(false);
            }
            holder.tailLightView.setTailLights(MemberRoleTags.getUserTailLights(user));
        } else {
            holder.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * getAdapterPosition can return RecyclerView.NO_POSITION if the row is being removed when it
     * is clicked.
     */
    private void onItemClick(UserInfo user, Holder holder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, user, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        LinearGradientTextView tvName;
        @BindView(R.id.civ_avatar)
        BadgeAvatarView civAvatar;
        @BindView(R.id.root_view)
        View rootView;
        @BindView(R.id.tail_light_view)
        TailLightView tailLightView;

        Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
