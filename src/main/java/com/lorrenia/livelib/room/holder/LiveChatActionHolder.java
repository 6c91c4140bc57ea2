/*
 * Renders system-style action rows in chat, such as a user entering or a message naming one or two
 * users, choosing the layout by `chatActionType`. `bind` resolves the sender and, when a
 * `LiveModel` with a creator is present, the creator as the second named user. It then resets the
 * content view and fills it for the matching type. Both views get the sender as their tag so that
 * `onLongClick` can post the sender's id and nickname on `RxBus`.
 */
package com.lorrenia.livelib.room.holder;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.TextMovementHelper;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.IdNamePair;
import com.lorrenia.livelib.utils.ChatSpanUtils;
import com.lorrenia.livelib.utils.UserSpanClickListener;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

public class LiveChatActionHolder extends BaseChatViewHolder implements View.OnLongClickListener {

    /**
     * May be null; then no second user is resolved and the 302 layout's second name span gets a
     * null `UserInfo`.
     */
    private LiveModel liveModel;
    /**
     * The content view's original colors, kept so each bind can undo the colors that type 301
     * applies.
     */
    private final ColorStateList defaultContentColors;

    @BindView(R.id.normal_chat_user_name)
    TextView tvUsername;
    @BindView(R.id.live_chat_txv_content)
    TextView tvActionContent;

    public LiveChatActionHolder(View itemView, LiveModel liveModel) {
        super(itemView);
        this.liveModel = liveModel;
        // Reading `tvActionContent` here requires it to be bound once `super(itemView)` returns.
        defaultContentColors = tvActionContent.getTextColors();
    }

    @Override
    public void bind(RoomChatMsgBean chatMsgBean) {
        UserInfo fromUserInfo;
        // A `UserInfo` already carried by the message wins; the gateway lookup by uid and nickname
        // is only the fallback.
        if (chatMsgBean.userInfo == null) {
            fromUserInfo = SmGatewayManager.getInstance().getUserInfo(chatMsgBean.fromUid, chatMsgBean.fromNickName);
        } else {
            fromUserInfo = chatMsgBean.userInfo;
        }
        UserInfo userInfo = null;
        if (liveModel != null && liveModel.creator != null) {
            userInfo = SmGatewayManager.getInstance().getUserInfo(StringUtils.toLong(liveModel.creator.userID), liveModel.creator.stageName);
        }
        final UserInfo toUserInfo = userInfo;

        // Holders are recycled, so text, color and name visibility are cleared first; a type the
        // switch does not match then shows an empty row with no name.
        tvActionContent.setText("");
        tvActionContent.setTextColor(defaultContentColors);
        tvUsername.setVisibility(View.GONE);

        switch (chatMsgBean.chatActionType) {
            case 301:
                tvUsername.setVisibility(View.VISIBLE);
                setNameText(tvUsername, chatMsgBean.fromNickName, fromUserInfo);
                tvActionContent.setText(ResourceUtils.getString(R.string.live_entermsg));
                // Type 301 is the only case that puts the sender in the separate name view, with
                // the content colored by whether the message comes from a guard.
                if (chatMsgBean.isGuard) {
                    tvActionContent.setTextColor(ResourceUtils.getColor(R.color.ktv_room_danmu_color_text_yellow));
                } else {
                    tvActionContent.setTextColor(ResourceUtils.getColor(R.color.c_white_60));
                }
                break;
            case 302:
                // The inner call highlights the sender's name in the content and the outer call
                // highlights `toUserName` in that result, each with its own click listener, sender
                // first and then the creator.
                tvActionContent.setText(ChatSpanUtils.highlightName(ChatSpanUtils.highlightName(chatMsgBean.chatContent, chatMsgBean.fromNickName, 1, 12,
                        new UserSpanClickListener(fromUserInfo),
                        R.color.white), chatMsgBean.toUserName, 1, 12,
                        new UserSpanClickListener(toUserInfo),
                        R.color.white));
                // Only cases 302 and 303 set a movement method, and it is not cleared on rebind,
                // so a recycled row keeps whatever was last set.
                tvActionContent.setMovementMethod(TextMovementHelper.getInstance());
                break;
            case 303:
                tvActionContent.setText(ChatSpanUtils.highlightName(chatMsgBean.chatContent, chatMsgBean.fromNickName, 1, -1,
                        new UserSpanClickListener(fromUserInfo),
                        R.color.white));
                tvActionContent.setMovementMethod(TextMovementHelper.getInstance());
                break;
            case 305:
                tvUsername.setVisibility(View.GONE);
                tvActionContent.setText(chatMsgBean.chatContent);
                break;
        }
        // Applied for every type, including those where the name view stays hidden.
        setUserClick(tvUsername, fromUserInfo);

        // Even in type 302, where two users are named, a long press always resolves to the sender.
        tvUsername.setTag(fromUserInfo);
        tvUsername.setOnLongClickListener(this);
        tvActionContent.setTag(fromUserInfo);
        tvActionContent.setOnLongClickListener(this);

        setTextSizeIfEnabled(tvUsername, ResourceUtils.getDimension(R.dimen.text_size_12));
        setTextSizeIfEnabled(tvActionContent, ResourceUtils.getDimension(R.dimen.text_size_12));
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns false only when no sender is tagged; any other press is consumed, whether or not
        // an event is posted.
        final UserInfo userInfo = (UserInfo) v.getTag();
        if (userInfo == null) {
            return false;
        }
        int id = v.getId();
        if (id == R.id.normal_chat_user_name || id == R.id.live_chat_txv_content) {
            try {
                RxBus.getInstance().post(new IdNamePair(userInfo.uid, userInfo.nickName));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

}
