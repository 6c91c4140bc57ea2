/*
 * Binds a list of StarModel entries into a ranked RecyclerView, with one layout for the top row
 * and a shared layout for every later row. Each bind fills the avatar, the name with optional
 * noble styling, a count, a rank badge and a follow button. The constructor's type chooses the
 * sent or received labels and colors. Holders keep the bound model, so clicks on a row or on its
 * follow button reach the OnItemClickListener with that model. setCurrentUid hides the follow
 * button on the viewer's own entry, and setItems replaces the list and redraws all rows.
 */
package com.lorrenia.quasato.profile.starlight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.live.model.StarModel;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.profile.starlight.StarlightPresenter;
import com.lorrenia.quasato.user.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class StarlightRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and replaced wholesale by setItems; it starts as an empty list so the
     * count is 0 before data arrives.
     */
    private List<StarModel> items;
    private Context context;
    /**
     * Compared with StarlightPresenter's send rank type in bindRankLabels; any other value gets
     * the received styling.
     */
    private int type;
    /**
     * Empty by default, which leaves the follow button visible on every row until a uid is set.
     */
    private String currentUid = "";

    private OnItemClickListener listener;

    public StarlightRankAdapter(Context context, int type, OnItemClickListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list passed to setItems yields zero rows here rather than failing.
        return items != null ? items.size() : 0;
    }

    public void setItems(List<StarModel> items) {
        this.items = items;
        // Redraws every row, since no difference against the old list is computed.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so rows already bound keep their follow button state until
     * their next bind; set it before setItems for it to apply at once.
     */
    public void setCurrentUid(String uid) {
        this.currentUid = uid;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0 and the first-row layout; every other position, such as
        // 1 or 5, is type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.profile_item_rank_gift_first, parent, false);
            viewHolder = new FirstViewHolder(view, listener);
        } else {
            view = inflater.inflate(R.layout.profile_item_rank_gift_normal, parent, false);
            viewHolder = new NormalViewHolder(view, listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is stored in the holder so its click listeners report the entry bound most
        // recently, not the one the holder was created for.
        StarModel user = items.get(position);
        if (holder.getItemViewType() == 0) {
            FirstViewHolder viewHolder = ((FirstViewHolder) holder);
            viewHolder.model = user;
            viewHolder.avatar.loadAvatar(user.portrait, getVerifiedType(user), getPendantUrl(user), getPendantType(user));
            viewHolder.userName.setName(user.nick, user.userLevel, user.vipLevel);
            // The top row always uses the primary title color, unlike later rows where vipLevel
            // changes it.
            viewHolder.userName.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary));
            // Both flags must be true and a noble model present to show noble styling. Otherwise
            // the image and name animation are cleared, so a recycled holder does not keep
            // another user's styling.
            if (user.isNoble && user.isNobleVisiable && user.nobleUserModel != null) {
                viewHolder.userName.setNobleUserImg(user.nobleUserModel.nobleImage);
                if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                    viewHolder.userName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor);
                    viewHolder.userName.setColorAnimationStart(true);
                } else {
                    viewHolder.userName.setColorAnimationStart(false);
                }
            } else {
                viewHolder.userName.setNobleUserImg("");
                viewHolder.userName.setColorAnimationStart(false);
            }
            viewHolder.rankText.setTextColor(ResourceUtils.getColor(R.color.common_white));
            // A nonempty sl_abbr is shown as given; otherwise starlight is formatted by
            // StringUtils.formatNumber.
            if (TextUtils.isEmpty(user.sl_abbr))
                viewHolder.coinCount.setText(StringUtils.formatNumber(user.starlight));
            else
                viewHolder.coinCount.setText(user.sl_abbr);
            viewHolder.coinCount.setTextColor(ResourceUtils.getColor(R.color.live_star_text_color));
           viewHolder.tagText.setText(ResourceUtils.getString(R.string.stgift_gift_contribute));
            bindFollowButton(viewHolder.followButton, user);
            // bindRankLabels gets coinCount as its first argument, so it sets the count's final
            // color and replaces the tag text set above with the sent or received label.
            bindRankLabels(viewHolder.coinCount, viewHolder.liveIcon, viewHolder.tagText);
        } else {
            NormalViewHolder viewHolder = ((NormalViewHolder) holder);
            viewHolder.model = user;
            viewHolder.avatar.loadAvatar(user.portrait, getVerifiedType(user), getPendantUrl(user), getPendantType(user));
            viewHolder.userName.setName(user.nick, user.userLevel, user.vipLevel);
            // A vipLevel above 0 switches to the base color: vipLevel 2 gets common_base_color,
            // while 0 gets the primary title color.
            viewHolder.userName.setTextColor(user.vipLevel > 0 ? ResourceUtils.getColor(R.color.common_base_color) : ResourceUtils.getColor(R.color.text_title_color_primary));
            if (user.isNoble && user.isNobleVisiable && user.nobleUserModel != null) {
                viewHolder.userName.setNobleUserImg(user.nobleUserModel.nobleImage);
                if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                    viewHolder.userName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor);
                    viewHolder.userName.setColorAnimationStart(true);
                } else {
                    viewHolder.userName.setColorAnimationStart(false);
                }
            } else {
                viewHolder.userName.setNobleUserImg("");
                viewHolder.userName.setColorAnimationStart(false);
            }
            if (TextUtils.isEmpty(user.sl_abbr))
                viewHolder.coinCount.setText(StringUtils.formatNumber(user.starlight));
            else
                viewHolder.coinCount.setText(user.sl_abbr);
            viewHolder.tagText.setText(ResourceUtils.getString(R.string.stgift_gift_contribute));
            // Position is zero based, so position 1 shows rank 2 with the second-place icon and
            // position 2 shows rank 3 with the third-place icon.
            viewHolder.rankText.setText(String.valueOf(position + 1));
            viewHolder.rankText.setVisibility(View.VISIBLE);
            if (position == 1 ) {
                viewHolder.rankImage.setBackgroundResource(R.drawable.live_icon_rank_second);
                viewHolder.rankImage.setVisibility(View.VISIBLE);
                viewHolder.rankText.setTextColor(ResourceUtils.getColor(R.color.common_white));
            } else if(position == 2){
                viewHolder.rankImage.setBackgroundResource(R.drawable.live_icon_rank_third);
                viewHolder.rankImage.setVisibility(View.VISIBLE);
                viewHolder.rankText.setTextColor(ResourceUtils.getColor(R.color.common_white));
            }else {
                viewHolder.rankImage.setBackgroundResource(0);
                viewHolder.rankImage.setVisibility(View.GONE);
                viewHolder.rankText.setTextColor(ResourceUtils.getColor(R.color.st_light_black));
            }
            bindFollowButton(viewHolder.followButton, user);
            bindRankLabels(viewHolder.coinCount, viewHolder.liveIcon,  viewHolder.tagText);
        }
    }

    /**
     * Both holder kinds pass through here: sent ranks get the star icon, the star text color and
     * the sent title, and any other type gets the diamonds icon, the gold color and the received
     * title.
     */
    private void bindRankLabels(TextView rankText, ImageView liveView, TextView titleView) {
        if (type == StarlightPresenter.Companion.getSendRankType()) {
            rankText.setTextColor(ResourceUtils.getColor(R.color.live_star_text_color));
            liveView.setBackgroundResource(R.drawable.icon_star_light);
            titleView.setText(ResourceUtils.getString(R.string.sent_profile));
        } else {
            rankText.setTextColor(ResourceUtils.getColor(R.color.live_gold_text_color));
            liveView.setBackgroundResource(R.drawable.live_icon_rank_diamonds);
            titleView.setText(ResourceUtils.getString(R.string.received_profile));
        }
    }

    /**
     * The button is hidden when there is no model, or when the entry's uid matches a nonempty
     * currentUid, so the viewer gets no button on their own row. Otherwise isFollow picks the
     * following or follow text, color and background.
     */
    private void bindFollowButton(TextView followBtn, StarModel user) {
        if (user == null) {
            followBtn.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(currentUid) && currentUid.equals(user.uid)) {
                followBtn.setVisibility(View.GONE);
            } else {
                if (user.isFollow) {
                    followBtn.setText(ResourceUtils.getString(R.string.following_new));
                    followBtn.setTextColor(ResourceUtils.getColor(R.color.text_following));
                    followBtn.setBackground(ResourceUtils.getDrawable(R.drawable.bg_following_btw));
                } else {
                    followBtn.setText(ResourceUtils.getString(R.string.follow_new));
                    followBtn.setTextColor(ResourceUtils.getColor(R.color.text_follow));
                    followBtn.setBackground(ResourceUtils.getDrawable(R.drawable.bg_follow_btw));
                }

                // Set visible on every bind, because a recycled holder may have been hidden
                // earlier for the viewer's own row.
                followBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * These helpers fall back to 0 or an empty string when the model or its nested info is null,
     * so loadAvatar always receives a value.
     */
    private int getPendantType(StarModel user) {
        return user != null && user.portraitPendantInfo != null ? user.portraitPendantInfo.type : 0;
    }

    private int getVerifiedType(StarModel user) {
        return user != null && user.verifiedInfoModel != null && user.verifiedInfoModel.verifiedType != null ? user.verifiedInfoModel.verifiedType : 0;
    }

    private String getPendantUrl(StarModel user) {
        return user != null && user.portraitPendantInfo != null && user.portraitPendantInfo.url != null ? user.portraitPendantInfo.url : "";
    }

    /**
     * Holder for every row after the first; unlike FirstViewHolder it also holds the rank icon
     * image.
     */
    static class NormalViewHolder extends RecyclerView.ViewHolder {

        StarModel model;
        OnItemClickListener listener;
        ImageView rankImage;
        BadgeAvatarView avatar;
        UserNameView userName;
        TextView coinCount;
        TextView rankText;
        TextView followButton;
        TextView tagText;
        ImageView liveIcon;

        NormalViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            rankImage = (ImageView) itemView.findViewById(R.id.image_rank);
            avatar = (BadgeAvatarView) itemView.findViewById(R.id.user_portrait);
            userName = (UserNameView) itemView.findViewById(R.id.txt_username);
            coinCount = (TextView) itemView.findViewById(R.id.txt_coin_count);
            // Fake bold makes the count look bold through its paint, without needing a bold
            // typeface.
            coinCount.getPaint().setFakeBoldText(true);
            rankText = (TextView) itemView.findViewById(R.id.txt_rank);
            followButton = (TextView) itemView.findViewById(R.id.txt_follow);
            tagText = (TextView) itemView.findViewById(R.id.tag_tv);
            liveIcon = (ImageView) itemView.findViewById(R.id.live_icon_rank);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the reported position reflects
                    // the row's current place in the adapter.
                    if (listener != null)
                        listener.onItemClick(model, getAdapterPosition());
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFollowClick(model);
                }
            });
        }

    }

    /**
     * Holder for the top row, with no rank icon; its clicks go through private methods to the same
     * listener calls that NormalViewHolder makes.
     */
    static class FirstViewHolder extends RecyclerView.ViewHolder {

        StarModel model;
        OnItemClickListener listener;
        BadgeAvatarView avatar;
        UserNameView userName;
        TextView coinCount;
        TextView followButton;
        TextView rankText;
        TextView tagText;
        ImageView liveIcon;

        FirstViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            avatar = (BadgeAvatarView) itemView.findViewById(R.id.user_portrait);
            userName = (UserNameView) itemView.findViewById(R.id.txt_username);
            coinCount = (TextView) itemView.findViewById(R.id.txt_coin_count);
            coinCount.getPaint().setFakeBoldText(true);
            followButton = (TextView) itemView.findViewById(R.id.txt_follow);
            rankText = (TextView) itemView.findViewById(R.id.txt_rank);
            tagText = (TextView) itemView.findViewById(R.id.tag_tv);
            liveIcon = (ImageView) itemView.findViewById(R.id.live_icon_rank);
            itemView.setOnClickListener(v -> onItemClick(v));
            followButton.setOnClickListener(v -> onFollowClick(v));
        }

        private void onItemClick(View v) {
            if (listener != null)
                listener.onItemClick(model, getAdapterPosition());
        }

        private void onFollowClick(View v) {
            if (listener != null)
                listener.onFollowClick(model);
        }
    }


    /**
     * Receives row clicks with the bound model and its adapter position, and follow button clicks
     * with the model alone; nothing in the adapter changes isFollow after a click.
     */
    public interface OnItemClickListener {

        void onItemClick(StarModel model, int adapterPosition);

        void onFollowClick(StarModel starModel);
    }
}
