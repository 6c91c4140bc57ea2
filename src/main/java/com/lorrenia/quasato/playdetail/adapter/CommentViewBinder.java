/*
 * Turns PlayCommentModel values into comment rows built from item_comment_play. Both a overrides
 * only forward to createViewHolder and bindComment, casting the holder to CommentViewHolder and
 * the bean to PlayCommentModel, so any other type passed in throws ClassCastException. A row is
 * filled and made visible only when the model allows it and carries a comment item; otherwise it
 * is made invisible.
 */
package com.lorrenia.quasato.playdetail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavarex.lego.d_2;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.playdetail.view.PlayCommentModel;

public class CommentViewBinder extends d_2 {

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, Object bean) {
        // The casts assume every bean bound here is a PlayCommentModel.
        bindComment((CommentViewHolder) holder, (PlayCommentModel) bean);
    }

    public CommentViewHolder createViewHolder(ViewGroup parent) {
        return new CommentViewHolder(View.inflate(parent.getContext(), R.layout.item_comment_play, null));
    }

    /**
     * Hidden rows use INVISIBLE rather than GONE, so they still take up their layout space.
     */
    public void bindComment(CommentViewHolder holder, PlayCommentModel data) {
        //根据盖签是否展示里面的view
        if (data.shouldShow() && data.getCommentItem() != null) {
            CommentItemBean item = data.getCommentItem();
            if (item != null) {
                // Both branches set the avatar, so a reused holder never keeps an earlier row's
                // picture; a null user or empty avatar string gets the placeholder drawable.
                if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().avatar)) {
                    holder.avatarView.setBadgeData(item.getUser().avatar);
                } else {
                    holder.avatarView.setBadgeData(holder.avatarView.getResources().getDrawable(R.drawable.singer_place_holder));
                }
                // An empty comment clears the text view.
                if (!TextUtils.isEmpty(item.getComment())) {
                    holder.commentText.setText(HashTagUtils.formatText(item.getComment(), holder.commentText.getContext()));
                } else {
                    holder.commentText.setText("");
                }
            }
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Looks up the avatar and text views once, when the holder is created.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private BadgeAvatarView avatarView;
        private TextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_avatar);
            commentText = itemView.findViewById(R.id.tv_comment);
        }
    }
}
