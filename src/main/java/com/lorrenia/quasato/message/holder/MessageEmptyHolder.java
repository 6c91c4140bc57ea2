/*
 * Base RecyclerView holder for message rows: it binds the avatar and content views and gives every
 * row the same background. Hashtag spans in the content react to touches through HashTagMovement,
 * while the text view itself takes no focus or clicks.
 */
package com.lorrenia.quasato.message.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagMovement;

public class MessageEmptyHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_message_avatar)
    public CircleImageView avatarImg;
    @BindView(R.id.item_message_content)
    public TextView contentTxt;

    public MessageEmptyHolder(View convertView) {
        super(convertView);
        ButterKnife.bind(this, convertView);
        convertView.setBackgroundResource(R.drawable.bg_comment_item);
        contentTxt.setMovementMethod(HashTagMovement.getInstance());
        // Setting a movement method makes a TextView focusable and clickable, so these three calls
        // undo that and leave row clicks to the item view.
        contentTxt.setFocusable(false);
        contentTxt.setClickable(false);
        contentTxt.setLongClickable(false);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
