/*
 * Renders a friend row with an avatar, a stage name and an invite checkbox, and passes row taps to
 * a FriendInviteListener. bindFriend stores the CheckableFriend on the ViewHolder and sets the
 * checkbox from its checked flag. This class never changes that flag, so reacting to a tap is up
 * to the listener.
 */
package com.lorrenia.quasato.share.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.share.entity.CheckableFriend;

public class InviteCollabFriendBinder extends ItemViewBinder {

    public interface FriendInviteListener {
        void onInviteClick(ViewGroup parent, View items, CheckableFriend friend);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_avatar)
        CircleImageView avatar;

        @BindView(R.id.txt_stagename)
        TextView stagename;

        @BindView(R.id.chk_invite)
        CheckBox invite;

        /**
         * Set on every bind, so the click handler reports the friend this recycled row currently
         * shows.
         */
        CheckableFriend friend;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected Context context;
    protected FriendInviteListener listener;

    public InviteCollabFriendBinder(Context context, FriendInviteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindFriend((ViewHolder) holder, (CheckableFriend) item);
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, final ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_invite_collab_friend  , parent, false);
        final ViewHolder vh = new ViewHolder(itemView);
        // The handler is attached once per holder and reads vh.friend at click time, not at
        // creation; a tap before the first bind passes a null friend.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onInviteClick(parent, v, vh.friend);
                }
            }
        });
        return vh;
    }

    protected void bindFriend(ViewHolder holder, CheckableFriend friend) {
        holder.friend = friend;
        // Image loading uses the context passed to the constructor.
        ImageLoader2.with(context).load(friend.profileImage).into(holder.avatar);
        holder.stagename.setText(friend.stageName);
        // The checkbox only mirrors the model state and is redrawn from friend.checked on each
        // bind.
        holder.invite.setChecked(friend.checked);
    }
}
