/*
 * Fills the rebate row of a box gift. The sender's name and click come from the UserInfo looked up
 * by fromUid and fromNickName. The content view shows boxRebate put into the live_chat_box_rebate
 * string. Here setTextSizeIfEnabled is applied to the content view only, not to the name.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;

/**
 * The second row of a lucky box's gift: the gold that the box gave back to its sender.
 */
public class LiveChatGiftFromBoxRebateHolder extends BaseChatViewHolder {
    final TextView tvFromUsername;
    final TextView tvRebate;

    public LiveChatGiftFromBoxRebateHolder(View itemView) {
        super(itemView);
        tvFromUsername = itemView.findViewById(R.id.normal_chat_user_name);
        tvRebate = itemView.findViewById(R.id.live_chat_txv_content);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        UserInfo fromUserInfo = SmGatewayManager.getInstance().getUserInfo(chatMsgBean.fromUid, chatMsgBean.fromNickName);
        setNameText(tvFromUsername, chatMsgBean.fromNickName, fromUserInfo);
        setUserClick(tvFromUsername, fromUserInfo);
        // How boxRebate appears depends on that string's format placeholder.
        tvRebate.setText(ResourceUtils.formatString(R.string.live_chat_box_rebate, chatMsgBean.boxRebate));
        setTextSizeIfEnabled(tvRebate, ResourceUtils.getDimension(R.dimen.text_size_12));
    }
}
