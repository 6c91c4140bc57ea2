/*
 * Shows the users present in a live room, one row per UserInfo, with a colored name, tail lights
 * and an avatar with an optional pendant. The list is replaced by setUsers or edited by
 * removeUser, and each is followed by a full refresh. A row click hands the holder's bound
 * UserInfo to the OnlineUserListener.
 */
package com.lorrenia.livelib.room.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.holder.BaseChatViewHolder;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.general.view.taillight.model.TailLightItem;
import com.lorrenia.quasato.online.party.MemberRoleTags;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<UserInfo> users;
    protected Context context;
    protected OnlineUserListener listener;

    public interface OnlineUserListener {
        void onUserClick(UserInfo user);

        void onUserLongClick(UserInfo user);
    }

    public OnlineUserAdapter(Context context, OnlineUserListener listener) {
        this.context = context;
        this.listener = listener;
        users = new ArrayList<>();
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying, so the list given to setUsers is emptied too,
     * and the view changes only on the next notify.
     */
    public void clearUsers() {
        users.clear();
    }

    /**
     * Compares userId with String.valueOf of each uid, so "42" removes the user whose uid is 42,
     * and only the first match is removed. A null or empty id returns before any refresh. A
     * non-empty list is refreshed even when nothing matched.
     */
    public void removeUser(String userId) {
        Logger2.e("admin", "removeUser userId=" + userId);
        if (users != null && !users.isEmpty()) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            Iterator iterator = users.iterator();
            while (iterator.hasNext()) {
                UserInfo userInfo = (UserInfo) iterator.next();
                if (userId.equals(String.valueOf(userInfo.uid))) {
                    iterator.remove();
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.live_layout_item_online_user, parent, false);
        return new OnlineUserHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlineUserHolder hodler = (OnlineUserHolder) holder;
        UserInfo user = users.get(position);
        // A null entry leaves the recycled holder showing its previous user and keeps that user as
        // its click target.
        if (user == null) {
            return;
        }
        hodler.setUser(user);
        BaseChatViewHolder.bindUserName(hodler.nameView, user, R.color.follow_text_name);

        List<TailLightItem> tailLightData = MemberRoleTags.getUserTailLights(user,true);
        hodler.tailLightView.setTailLights(tailLightData);

        // With a pendant, its url and type go to the avatar along with a static cover, which is
        // webpRes.smallRes, or an empty string when webpRes is null.
        if (user.extraBean.portraitPendantInfo != null) {
            String staticCoverUrl = user.extraBean.portraitPendantInfo.webpRes == null ? "" : user.extraBean.portraitPendantInfo.webpRes.smallRes;
            hodler.avatarView.setAvatarWithPendant(user.profile_image,
                    user.getVerifiedType(),
                    user.extraBean.portraitPendantInfo.url,
                    user.extraBean.portraitPendantInfo.type,
                    staticCoverUrl);
        } else {
            hodler.avatarView.setAvatar(user.profile_image, user.getVerifiedType());
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    private class OnlineUserHolder extends RecyclerView.ViewHolder {
        BadgeAvatarView avatarView;

        LinearGradientTextView nameView;


        TailLightView tailLightView;

        UserInfo user;

        /**
         * Set on each bind of a non-null user and read by handleClick, so a click reports whoever
         * was bound last.
         */
        public void setUser(UserInfo user) {
            this.user = user;
        }

        public OnlineUserHolder(View itemView, OnlineUserListener listener) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_avatar);
            nameView = itemView.findViewById(R.id.tv_username);
            tailLightView = itemView.findViewById(R.id.live_tail_light_view);

            // Only plain clicks are wired; the listener passed in is captured by each holder.
            itemView.setOnClickListener((View v) -> handleClick(listener, v));
        }

        private void handleClick(OnlineUserListener listener, View v) {
            if (listener != null) {
                listener.onUserClick(user);
            }
        }
    }
}
