/*
 * Fills one chat row from a RoomChatMsgBean. The constructor finds the four views once, and bind
 * fills them for each message. bind looks up the sender's UserInfo by uid and nickname and passes
 * that one result to both the name helper and the click helper. It then shows the box and gift
 * icons through showIcon and writes the count.
 */
package com.lorrenia.livelib.room.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;

/**
 * Chat row for a gift that came out of a lucky box: the sender, the box's icon, then the gift's icon
 * and count.
 */
public class LiveChatGiftFromBoxHolder extends BaseChatViewHolder {
    final TextView tvFromUsername;
    final ImageView ivBoxIcon;
    final ImageView ivGiftIcon;
    final TextView tvGiftCount;

    public LiveChatGiftFromBoxHolder(View itemView) {
        super(itemView);
        tvFromUsername = itemView.findViewById(R.id.normal_chat_user_name);
        ivBoxIcon = itemView.findViewById(R.id.action_gift_box_icon);
        ivGiftIcon = itemView.findViewById(R.id.action_gift_icon);
        tvGiftCount = itemView.findViewById(R.id.tv_gift_count);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        UserInfo fromUserInfo = SmGatewayManager.getInstance().getUserInfo(chatMsgBean.fromUid, chatMsgBean.fromNickName);
        setNameText(tvFromUsername, chatMsgBean.fromNickName, fromUserInfo);
        setUserClick(tvFromUsername, fromUserInfo);
        // Each icon is handled on its own, so a message with a gift icon but no box icon shows
        // only the gift.
        showIcon(ivBoxIcon, chatMsgBean.giftBoxIcon);
        showIcon(ivGiftIcon, chatMsgBean.giftIcon);
        // A giftCount of 3 shows "x3 ", with the trailing space as part of the text.
        tvGiftCount.setText("x" + chatMsgBean.giftCount + " ");
        setTextSizeIfEnabled(tvFromUsername, ResourceUtils.getDimension(R.dimen.text_size_12));
        setTextSizeIfEnabled(tvGiftCount, ResourceUtils.getDimension(R.dimen.text_size_12));
    }

    /**
     * An empty or null url hides the view with GONE, so it takes no room. The else branch sets
     * VISIBLE again because a GONE left by an earlier call on the same view would otherwise stay.
     */
    static void showIcon(ImageView icon, String url) {
        if (TextUtils.isEmpty(url)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.load(icon, url);
        }
    }
}
