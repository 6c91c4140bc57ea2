package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.quasato.online.party.HtmlUserText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Chat row for a red packet sent in the room (308 to the room, 309 to one user): its text, whose
 * "res/ID" pictures are the app's drawables.
 */
public class LiveChatRedPacketHolder extends BaseChatViewHolder {
    final TextView tvContent;

    public LiveChatRedPacketHolder(View itemView) {
        super(itemView);
        tvContent = itemView.findViewById(R.id.live_chat_txv_content);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        tvContent.setTag(chatMsgBean);
        HtmlUserText.INSTANCE.buildClickableText(chatMsgBean.chatContent, chatMsgBean.userInfo, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    if (tvContent.getTag() == chatMsgBean) {
                        tvContent.setText(text);
                    }
                }, Throwable::printStackTrace);
    }
}
