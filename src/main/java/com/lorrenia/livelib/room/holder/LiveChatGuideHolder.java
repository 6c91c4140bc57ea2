/*
 * Renders a prompt row made of a message and one action button whose label depends on
 * `chatGuideType`. A tap posts a `LiveChatGuideClickEvent` with that type on `RxBus`. For type 401
 * the button also switches to a "following" look and stops posting until the holder is bound
 * again.
 */
package com.lorrenia.livelib.room.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.LiveChatGuideClickEvent;

public class LiveChatGuideHolder extends BaseChatViewHolder {

    @BindView(R.id.live_chat_txv_content)
    TextView textView;
    @BindView(R.id.live_chat_guide_action)
    TextView tvGuide;

    /**
     * Belongs to the holder, not to the message. It is cleared on each bind and set only by a
     * follow tap on the row currently bound.
     */
    private boolean followed = false;

    public LiveChatGuideHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        // Resetting here means a recycled holder never carries a finished follow tap over to
        // another message.
        followed = false;
        textView.setText(chatMsgBean.chatContent);
        textView.setTextColor(ResourceUtils.getColor(R.color.white_fa));
        tvGuide.setTextColor(ResourceUtils.getColor(R.color.white));
        // The button's color and background are restored before the switch because a 401 tap
        // replaces both.
        tvGuide.setBackground(ResourceUtils.getDrawable(R.drawable.live_bg_pink_radius_3));

        setTextSizeIfEnabled(textView, ResourceUtils.getDimension(R.dimen.text_size_14));
        setTextSizeIfEnabled(tvGuide, ResourceUtils.getDimension(R.dimen.text_size_12));
        // Kept in a final local so the click lambda below posts the type of the message bound at
        // that moment.
        final int type = chatMsgBean.chatGuideType;
        // The button text is not cleared first, so a type outside 401 to 404 keeps the label from
        // the last message bound to this holder.
        switch (type) {
            case 401:
                tvGuide.setText(ResourceUtils.getString(R.string.live_follow));
                if (followed) {
                    tvGuide.setText(ResourceUtils.getString(R.string.following));
                    tvGuide.setTextColor(ResourceUtils.getColor(R.color.ktv_song_add_selected));
                    tvGuide.setBackground(ResourceUtils.getDrawable(R.drawable.live_bg_grey_radius_3));
                }
                break;
            case 402:
                tvGuide.setText(ResourceUtils.getString(R.string.live_comment));
                break;
            case 403:
                tvGuide.setText(ResourceUtils.getString(R.string.live_send));
                break;
            case 404:
                tvGuide.setText(ResourceUtils.getString(R.string.live_sharetips_button));
                // Only 404 recolors the message; the next bind sets it back to `white_fa`.
                textView.setTextColor(ResourceUtils.getColor(R.color.live_room_chat_sys_msg));
                break;
        }
        // Replaced on each bind, which keeps one listener per holder that holds the current type.
        tvGuide.setOnClickListener((view) -> {
            onGuideClick(type, view);
        });
    }

    /**
     * Posts on every tap for types other than 401. For 401 the first tap posts and sets
     * `followed`, so later taps do nothing until `bind` clears the flag. For example, two taps on
     * a 402 row post twice, while two taps on a 401 row post once.
     */
    private void onGuideClick(int type, View view) {
        if (!followed) {
            RxBus.getInstance().post(new LiveChatGuideClickEvent(type));
            if (type == 401) {
                followed = true;
                tvGuide.setText(ResourceUtils.getString(R.string.following));
                tvGuide.setTextColor(ResourceUtils.getColor(R.color.ktv_song_add_selected));
                tvGuide.setBackground(ResourceUtils.getDrawable(R.drawable.live_bg_grey_radius_3));
            }
        }
    }

}
