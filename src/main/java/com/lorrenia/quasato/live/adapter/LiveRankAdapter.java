/*
 * Shows a ranked list of StarModel entries. Position 0 uses a top layout with TopRankHolder; every
 * other position uses a normal layout with NormalRankHolder, a rank number, and medal images for
 * positions 1 and 2. setModels replaces the list and redraws all rows, and setCurrentUid decides
 * which entry hides its follow button. Each holder keeps the model it was last bound to, so its
 * row and follow-button clicks send that model to the OnRankItemListener given to the constructor.
 */
package com.lorrenia.quasato.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.QuasaToButton;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.live.model.StarModel;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class LiveRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;
    /**
     * Starts as an empty list. setModels may replace it with null, which getItemCount treats as
     * zero rows.
     */
    private List<StarModel> models;
    private OnRankItemListener listener;
    /**
     * While empty, no entry counts as the current user's own, so only a null model hides the
     * follow button.
     */
    private String currentUid = "";

    public LiveRankAdapter(Context context, OnRankItemListener listener) {
        this.context = context;
        this.listener = listener;
        models = new ArrayList<>();
    }

    /**
     * Type 0 is used only for the first row and type 1 for all others. onCreateViewHolder and
     * onBindViewHolder both branch on these two values, so they must agree.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return models != null ? models.size() : 0;
    }

    /**
     * Stores the caller's list itself, not a copy, then rebinds every row.
     */
    public void setModels(List<StarModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new uid takes effect at the next bind; call it before setModels for
     * it to apply on the first draw.
     */
    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each branch below assigns a holder, so null is never returned.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.live_item_rank_gift_first, parent, false);
            TopRankHolder holder = new TopRankHolder(view, listener);
            viewHolder = holder;
        } else {
            View view = inflater.inflate(R.layout.live_item_rank_gift_normal, parent, false);
            NormalRankHolder holder = new NormalRankHolder(view, listener);
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is always below getItemCount, so this get stays in range while models is
        // non-null.
        StarModel model = models.get(position);
        if (holder.getItemViewType() == 0) {
            TopRankHolder topRankHolder = (TopRankHolder) holder;
            topRankHolder.model = model;
            // The helper methods fill in 0 or an empty url when the verified or pendant info is
            // missing.
            topRankHolder.avatar.setAvatar(model.portrait, getVerifiedType(model), getPendantUrl(model), getPendantType(model));

            topRankHolder.nameView.setUserName(model.nick, model.userLevel, model.vipLevel);
            // The top row always uses the primary title color, unlike normal rows, which switch
            // color by vipLevel.
            topRankHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.text_title_color_primary));

            // Badge and animated name color need all three conditions. Otherwise the badge is
            // cleared and the animation stopped, so a reused holder does not keep the previous
            // entry's look.
            if (model.isNoble && model.isNobleVisiable && model.nobleUserModel != null) {
                topRankHolder.nameView.setNobleUserImg(model.nobleUserModel.nobleImage);
                // The animation starts only when both colors are non-empty; otherwise it is
                // stopped.
                if (!StringUtils.isEmpty(model.userNameColorModel.baseColor)
                        && !StringUtils.isEmpty(model.userNameColorModel.lightColor)) {
                    topRankHolder.nameView.setNameColor(model.userNameColorModel.baseColor, model.userNameColorModel.lightColor);
                    topRankHolder.nameView.setColorAnimationStart(true);
                } else {
                    topRankHolder.nameView.setColorAnimationStart(false);
                }
            } else {
                topRankHolder.nameView.setNobleUserImg("");
                topRankHolder.nameView.setColorAnimationStart(false);
            }

            // Only the color of rankView is set for the top row; its text is not set in this
            // adapter.
            topRankHolder.rankView.setTextColor(ResourceUtils.getColor(R.color.common_white));
            // The abbreviated amount wins when present; otherwise starlight is formatted by
            // StringUtils.formatNumber.
            if (!TextUtils.isEmpty(model.sl_abbr)) {
                topRankHolder.coinView.setText(model.sl_abbr);
            } else {
                topRankHolder.coinView.setText(StringUtils.formatNumber(model.starlight));
            }
            topRankHolder.coinView.setTextColor(ResourceUtils.getColor(R.color.live_star_text_color));
            topRankHolder.tagView.setText(ResourceUtils.getString(R.string.stgift_gift_contribute));
            bindFollowButton(topRankHolder.followButton, model);
        } else {
            NormalRankHolder normalRankHolder = (NormalRankHolder) holder;
            normalRankHolder.model = model;
            normalRankHolder.avatar.setAvatar(model.portrait, getVerifiedType(model), getPendantUrl(model), getPendantType(model));

            normalRankHolder.nameView.setUserName(model.nick, model.userLevel, model.vipLevel);
            // Entries with vipLevel above 0 get the base color, and all others get the primary
            // title color.
            normalRankHolder.nameView.setTextColor(model.vipLevel > 0 ? ResourceUtils.getColor(R.color.common_base_color) : ResourceUtils.getColor(R.color.text_title_color_primary));

            // Same badge and name color rules as the top row.
            if (model.isNoble && model.isNobleVisiable && model.nobleUserModel != null) {
                normalRankHolder.nameView.setNobleUserImg(model.nobleUserModel.nobleImage);
                if (!StringUtils.isEmpty(model.userNameColorModel.baseColor)
                        && !StringUtils.isEmpty(model.userNameColorModel.lightColor)) {
                    normalRankHolder.nameView.setNameColor(model.userNameColorModel.baseColor, model.userNameColorModel.lightColor);
                    normalRankHolder.nameView.setColorAnimationStart(true);
                } else {
                    normalRankHolder.nameView.setColorAnimationStart(false);
                }
            } else {
                normalRankHolder.nameView.setNobleUserImg("");
                normalRankHolder.nameView.setColorAnimationStart(false);
            }

            if (!TextUtils.isEmpty(model.sl_abbr)) {
                normalRankHolder.coinView.setText(model.sl_abbr);
            } else {
                normalRankHolder.coinView.setText(StringUtils.formatNumber(model.starlight));
            }
            normalRankHolder.coinView.setTextColor(ResourceUtils.getColor(R.color.live_star_text_color));
            normalRankHolder.tagView.setText(ResourceUtils.getString(R.string.stgift_gift_contribute));

            // The shown rank is one more than the position. For example, position 1 shows 2 with
            // the second-place image, position 2 shows 3 with the third-place image, and position
            // 5 shows 6 with no image.
            int rank = position + 1;
            normalRankHolder.rankView.setText(String.valueOf(rank));
            normalRankHolder.rankView.setVisibility(View.VISIBLE);
            if (position == 1) {
                normalRankHolder.rankImage.setBackgroundResource(R.drawable.live_icon_rank_second);
                normalRankHolder.rankImage.setVisibility(View.VISIBLE);
                normalRankHolder.rankView.setTextColor(ResourceUtils.getColor(R.color.common_white));
            } else if (position == 2) {
                normalRankHolder.rankImage.setBackgroundResource(R.drawable.live_icon_rank_third);
                normalRankHolder.rankImage.setVisibility(View.VISIBLE);
                normalRankHolder.rankView.setTextColor(ResourceUtils.getColor(R.color.common_white));
            } else {
                // Resource 0 clears the background and GONE hides the image. Both are needed
                // because a holder last used for position 1 or 2 may be reused here.
                normalRankHolder.rankImage.setBackgroundResource(0);
                normalRankHolder.rankImage.setVisibility(View.GONE);
                normalRankHolder.rankView.setTextColor(ResourceUtils.getColor(R.color.st_light_black));
            }
            bindFollowButton(normalRankHolder.followButton, model);
        }

    }

    /**
     * verifiedType can be null, so it is checked before it is returned as an int; a missing model,
     * info or type gives 0.
     */
    private int getVerifiedType(StarModel model) {
        return model != null && model.verifiedInfoModel != null
                && model.verifiedInfoModel.verifiedType != null ? model.verifiedInfoModel.verifiedType : 0;
    }

    /**
     * Gives 0 when the model, its pendant info or the pendant type is missing, so unboxing cannot
     * fail.
     */
    private int getPendantType(StarModel model) {
        return model != null && model.portraitPendantInfo != null
                && model.portraitPendantInfo.type != null ? model.portraitPendantInfo.type : 0;
    }

    /**
     * Gives an empty url when the model, its pendant info or the url is missing.
     */
    private String getPendantUrl(StarModel model) {
        return model != null && model.portraitPendantInfo != null
                && model.portraitPendantInfo.url != null ? model.portraitPendantInfo.url : "";
    }

    // The follow button is hidden for the current user's own entry
    private void bindFollowButton(QuasaToButton followButton, StarModel model) {
        // A missing model hides the button as well.
        if (model == null) {
            followButton.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(currentUid) && currentUid.equals(model.uid)) {
            followButton.setVisibility(View.GONE);
        } else {
            // Both states use the gray style. A followed entry shows the following text and cannot
            // be clicked; an unfollowed one shows follow and can be clicked.
            followButton.setStyle(QuasaToButton.Style.INSTANCE.getGray());
            if (model.isFollow) {
                followButton.setText(ResourceUtils.getString(R.string.following_new));
                followButton.setClickAble(false);
            } else {
                followButton.setText(ResourceUtils.getString(R.string.follow_new));
                followButton.setClickAble(true);
            }
            // Made visible again because a reused holder may have hidden the button for an earlier
            // entry.
            followButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Row holder for every position after the first. It caches views by id once, and the click
     * listeners set in the constructor read the model field at click time, so they report
     * whichever model onBindViewHolder set last.
     */
    static class NormalRankHolder extends RecyclerView.ViewHolder {

        ImageView rankImage;
        BadgeAvatarView avatar;
        UserNameView nameView;
        TextView coinView;
        TextView rankView;
        QuasaToButton followButton;
        TextView tagView;

        StarModel model;

        OnRankItemListener listener;

        NormalRankHolder(View itemView, OnRankItemListener listener) {
            super(itemView);
            this.listener = listener;
            rankImage = itemView.findViewById(R.id.image_rank);
            avatar = itemView.findViewById(R.id.user_portrait);
            nameView = itemView.findViewById(R.id.txt_username);
            coinView = itemView.findViewById(R.id.txt_coin_count);
            rankView = itemView.findViewById(R.id.txt_rank);
            followButton = itemView.findViewById(R.id.txt_follow);
            tagView = itemView.findViewById(R.id.tag_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION if the row is not
                        // bound to a current position.
                        listener.onItemClick(model, getAdapterPosition());
                    }
                }
            });
            followButton.setOnClickListener(new QuasaToButton.ClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the bound model; whether a click arrives in the following state
                        // depends on the clickable flag set in bindFollowButton.
                        listener.onFollowClick(model);
                    }
                }
            });
        }
    }

    /**
     * Holder for the first row: the same views and click handling as NormalRankHolder, without the
     * rank image.
     */
    static class TopRankHolder extends RecyclerView.ViewHolder {

        BadgeAvatarView avatar;
        UserNameView nameView;
        TextView coinView;
        QuasaToButton followButton;
        TextView rankView;
        TextView tagView;

        StarModel model;

        OnRankItemListener listener;

        TopRankHolder(View itemView, OnRankItemListener listener) {
            super(itemView);
            this.listener = listener;
            avatar = itemView.findViewById(R.id.user_portrait);
            nameView = itemView.findViewById(R.id.txt_username);
            coinView = itemView.findViewById(R.id.txt_coin_count);
            followButton = itemView.findViewById(R.id.txt_follow);
            rankView = itemView.findViewById(R.id.txt_rank);
            tagView = itemView.findViewById(R.id.tag_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the bound model and its current adapter position.
                        listener.onItemClick(model, getAdapterPosition());
                    }
                }
            });
            followButton.setOnClickListener(new QuasaToButton.ClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFollowClick(model);
                    }
                }
            });
        }
    }

    /**
     * Receives row taps with the model and position, and follow-button taps with the model alone.
     */
    public interface OnRankItemListener {
        void onFollowClick(StarModel model);

        void onItemClick(StarModel model, int position);
    }
}
