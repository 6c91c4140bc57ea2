/*
 * Shows a system chat message as plain text in one view, with its size adjusted through
 * `setTextSizeIfEnabled` on each bind.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;

public class LiveChatSystemMsgHolder extends BaseChatViewHolder {

    @BindView(R.id.live_room_chat_sys_content)
    TextView textView;

    public LiveChatSystemMsgHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        // The message content is set as given, with no formatting and no click handling.
        textView.setText(chatMsgBean.chatContent);

        setTextSizeIfEnabled(textView, ResourceUtils.getDimension(R.dimen.text_size_14));
    }
}
