/*
 * Renders a chat row for a gift sent by a user: the sender's name, a fixed "sent" label, the gift
 * icon when one is given, and the count. `bind` fills every view from one `RoomChatMsgBean` and
 * stores the sender's `UserInfo` as the tag on the name and label views. `onLongClick` later reads
 * that tag and posts the sender's id and nickname on `RxBus`.
 */
package com.lorrenia.livelib.room.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.IdNamePair;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

public class LiveChatActionGiftHolder extends BaseChatViewHolder implements View.OnLongClickListener {


    @BindView(R.id.normal_chat_user_name)
    TextView tvFromUsername;
    @BindView(R.id.live_chat_txv_content)
    TextView tvActionContent;
    @BindView(R.id.action_gift_icon)
    ImageView ivGiftIcon;
    @BindView(R.id.tv_gift_count)
    TextView tvGiftCount;

    public LiveChatActionGiftHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        // The sender is looked up by uid and nickname on each bind rather than read from the bean,
        // and the same result drives the name text, the tap handler and the long-press tags.
        UserInfo fromUserInfo = SmGatewayManager.getInstance().getUserInfo(chatMsgBean.fromUid, chatMsgBean.fromNickName);
        setNameText(tvFromUsername, chatMsgBean.fromNickName, fromUserInfo);
        tvActionContent.setText(ResourceUtils.getString(R.string.sent_profile));
        // A row reused from an earlier gift must hide the icon when this message has none, or the
        // old image would stay on screen.
        if (!TextUtils.isEmpty(chatMsgBean.giftIcon)) {
            ivGiftIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(ivGiftIcon, chatMsgBean.giftIcon);
        } else {
            ivGiftIcon.setVisibility(View.GONE);
        }
        // The count is shown with a leading "x" and a trailing space, e.g. `giftCount` 3 gives "x3
        // ".
        tvGiftCount.setText("x" + chatMsgBean.giftCount + " ");
        setUserClick(tvFromUsername, fromUserInfo);

        // Tags are reset on every bind so a recycled row long-presses as the current sender, not
        // the previous one.
        tvFromUsername.setTag(fromUserInfo);
        tvFromUsername.setOnLongClickListener(this);
        tvActionContent.setTag(fromUserInfo);
        tvActionContent.setOnLongClickListener(this);

        setTextSizeIfEnabled(tvFromUsername, ResourceUtils.getDimension(R.dimen.text_size_12));
        setTextSizeIfEnabled(tvActionContent, ResourceUtils.getDimension(R.dimen.text_size_12));
        setTextSizeIfEnabled(tvGiftCount, ResourceUtils.getDimension(R.dimen.text_size_12));
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns false only when no sender was tagged, so the press is not consumed; otherwise it
        // is consumed even if the view id matches neither case.
        final UserInfo userInfo = (UserInfo) v.getTag();
        if (userInfo == null) {
            return false;
        }
        int id = v.getId();
        if (id == R.id.live_chat_txv_content || id == R.id.normal_chat_user_name) {
            try {
                RxBus.getInstance().post(new IdNamePair(userInfo.uid, userInfo.nickName));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
}
