/*
 * Shows a ranked list of LiveUserModel rows, numbered from 1, with rank backgrounds on the first
 * two. setUsers replaces the list with a full refresh. A row click passes its bound user to the
 * PkGiftListener set through setListener. The holder reads that field when clicked, so the
 * listener may be set after rows exist.
 */
package com.lorrenia.livelib.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.holder.BaseChatViewHolder;
import com.lorrenia.quasato.general.view.taillight.TailLightManager;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.live.model.LiveUserModel;

import java.util.ArrayList;
import java.util.List;

public class PkTopGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<LiveUserModel> users;
    protected Context context;
    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private PkGiftListener listener;

    public interface PkGiftListener {
        void onUserClick(LiveUserModel user);
    }

    public PkTopGiftAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    public void setUsers(List<LiveUserModel> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place without notifying, which also empties the list passed to setUsers.
     */
    public void clearUsers() {
        users.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_room_dialog_pk_top_gift, parent, false);
        return new PkGiftHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PkGiftHolder hodler = (PkGiftHolder) holder;
        LiveUserModel user = users.get(position);
        if (user == null){
            return;
        }
        // stageName must be non-null here because it is trimmed before binding.
        BaseChatViewHolder.bindNameColor(hodler.nameView, user.stageName.trim(), user.userNameColorModel, user.isVip, R.color.follow_text_name);
        hodler.setUser(user);

        bindTailLights(user, hodler.tailLightView);

        // Ranks are one-based: position 0 shows 1.
        hodler.rankView.setText(String.valueOf(position + 1));
        hodler.starCountView.setText(String.valueOf(user.getStarlight()));

        int verify = user.getVerifiedType();
        hodler.avatarView.setVerifiedType(Integer.valueOf(verify));

        hodler.avatarView.setAvatarUrl(user.getProfileImage());
        // The 0.5 border is set on every bind and zeroed below from rank three on, so a recycled
        // holder never keeps a border that does not belong to its row.
        hodler.avatarView.setBorder(R.color.white, 0.5f);
        // Position 0 gets the first rank background and position 1 the second. Later rows hide it
        // with INVISIBLE, which keeps its space in the layout.
        if (position < 2) {
            int resId = position == 0 ? R.drawable.live_pk_ranking_one_avatar_bg : R.drawable.live_pk_ranking_two_avatar_bg;
            hodler.rankBgView.setVisibility(View.VISIBLE);
            hodler.rankBgView.setImageResource(resId);
        } else {
            hodler.rankBgView.setVisibility(View.INVISIBLE);
            hodler.avatarView.setBorder(R.color.white, 0f);
        }
    }

    /**
     * A null model clears the tail lights; otherwise TailLightManager builds them from the model.
     */
    private void bindTailLights(LiveUserModel userModel, TailLightView tailLightView) {
        if (userModel != null) {
            tailLightView.setTailLights(TailLightManager.buildTailLights(userModel, -3));
        } else {
            tailLightView.setTailLights(null);
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public void setListener(PkGiftListener listener) {
        this.listener = listener;
    }

    private class PkGiftHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;

        ImageView rankBgView;

        TextView rankView;

        TextView starCountView;

        LinearGradientTextView nameView;

        TailLightView tailLightView;

        LiveUserModel user;

        private void setUser(LiveUserModel user) {
            this.user = user;
        }

        PkGiftHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_avatar);
            rankBgView = itemView.findViewById(R.id.iv_user_avatar_bg);
            nameView = itemView.findViewById(R.id.tv_username);
            tailLightView = itemView.findViewById(R.id.live_tail_light_view);
            rankView = itemView.findViewById(R.id.tv_index);
            starCountView = itemView.findViewById(R.id.star_num_tv);

            itemView.setOnClickListener((View v) -> handleClick(v));
        }

        /**
         * Reads the adapter's listener at click time, not when the holder was built.
         */
        private void handleClick(View v) {
            if (listener != null) {
                listener.onUserClick(user);
            }
        }
    }

}
