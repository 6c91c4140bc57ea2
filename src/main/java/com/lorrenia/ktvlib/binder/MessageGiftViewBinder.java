/*
 * Renders gift-related chat rows of four kinds, chosen by chatActionType: box-prize notices (1 and
 * 2), gift messages (3) and experience-card notices (4). bind, from MessageBinding, runs ahead of
 * display. It fills a localized template with escaped names and icons, turns it into clickable
 * text through HtmlUserText, and stores the result in the bean's preload map under a key picked by
 * getPreloadKey. bindData later picks one of three layout sections with setLayoutMode and shows
 * either that preloaded text or, for single gifts, a span line built on the spot. Long presses
 * post a mention of the sender.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.MultiVoiceBottomFragment;
import com.lorrenia.ktvlib.fragment.PartyFragment2;
import com.lorrenia.ktvlib.helper.FragmentManagerUserSpan;
import com.lorrenia.ktvlib.helper.FragmentUserSpan;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.bean.MessageGiftBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.party.HtmlUserText;
import com.lorrenia.quasato.online.party.LinkTouchHandler;

import org.jetbrains.anko.SpansKt;

public class MessageGiftViewBinder extends ItemViewBinder<MessageGiftBean, RecyclerView.ViewHolder>
        implements View.OnLongClickListener, MessageBinding {

    /**
     * Host fragment; its added state gates binding, and its type decides which user span class is
     * created.
     */
    private PartyFragment2 fragment;

    /**
     * The context argument is not stored; only the fragment is kept.
     */
    public MessageGiftViewBinder(Context context, PartyFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, MessageGiftBean item) {
        bindData((CommentViewHolder) holder, item);
    }

    protected CommentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater
                .from(parent.getContext())
                .inflate(R.layout.ktv_item_comment_sing_gift_normal, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        // Lets ClickableSpans in the name line receive taps.
        holder.tvName.setMovementMethod(LinkTouchHandler.getInstance());
        return holder;
    }

    protected void bindData(CommentViewHolder holder, MessageGiftBean gift) {
        // An unavailable bean or a detached fragment hides the whole row before any section is
        // picked.
        if (!gift.isAvaliable() || !fragment.isAdded()) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }
        // Each case first makes its section visible, then fills it; unknown action types hide the
        // row. Types 1 and 2 share the box bubble and differ only in the text that bind prepared.
        switch (gift.chatActionType) {
            case 1:
            case 2:
                //聊天里面的余额抽奖后的提示
                setLayoutMode(holder, 1);
                bindChatBox(holder, gift);
                break;
            case 3:
                //礼物消息
                setLayoutMode(holder, 0);
                bindGift(holder, gift);
                break;
            case 4:
                //经验卡
                setLayoutMode(holder, 2);
                bindExpCard(holder,gift);
                break;
            default:
                holder.rootView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 经验卡气泡的显示
     */
    private void bindExpCard(CommentViewHolder holder,MessageGiftBean msg){
        // Being clickable and using the link movement method makes the user spans inside the
        // preloaded text tappable.
        holder.expContent.setClickable(true);
        holder.expContent.setMovementMethod(LinkTouchHandler.getInstance());
        // Shows the text that bind stored under the experience-card key; the cast expects that
        // value to be a CharSequence.
        holder.expContent.setText((CharSequence)msg.getPreloadContent("preload_key_exp_card_content"));
        // Visibility is set again because a recycled holder may have been hidden by an earlier
        // bind.
        holder.rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 聊天气泡，转盘抽奖提示的显示
     */
    private void bindChatBox(CommentViewHolder holder, MessageGiftBean gift) {
        holder.chatContent.setClickable(true);
        holder.chatContent.setMovementMethod(LinkTouchHandler.getInstance());
        // Reads the box key that getPreloadKey assigns to action types 1 and 2.
        holder.chatContent.setText((CharSequence)gift.getPreloadContent("preload_key_box_content"));
        holder.rootView.setVisibility(View.VISIBLE);
    }

    // mode: 0 礼物, 1 宝箱, 2 经验卡
    private void setLayoutMode(CommentViewHolder holder, int mode) {
        // After modes 0 to 2 exactly one of the three sections is visible; any other mode leaves
        // visibility unchanged.
        switch (mode) {
            case 0:
                holder.commentGiftNormal.setVisibility(View.VISIBLE);
                holder.boxLayout.setVisibility(View.GONE);
                holder.expLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.commentGiftNormal.setVisibility(View.GONE);
                holder.boxLayout.setVisibility(View.VISIBLE);
                holder.expLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.commentGiftNormal.setVisibility(View.GONE);
                holder.boxLayout.setVisibility(View.GONE);
                holder.expLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Builds the span HtmlUserText attaches to a user name: null when there is no user, a
     * FragmentUserSpan when the host is a MultiVoiceBottomFragment, and otherwise a
     * FragmentManagerUserSpan tied to the fragment's child manager and advance listener.
     */
    private ClickableSpan createUserSpan(UserInfo userBean) {
        if (userBean == null) {
            return null;
        } else if (fragment == null) {
            return new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), userBean);
        } else if (fragment instanceof MultiVoiceBottomFragment) {
            return new FragmentUserSpan(fragment, userBean);
        } else {
            return new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), userBean);
        }
    }

    /**
     * 显示礼物逻辑
     */
    private void bindGift(CommentViewHolder holder, MessageGiftBean gift) {
        // Without a giftPlayModel nothing in the holder is changed.
        if (gift.giftPlayModel != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            final ClickableSpan fromSpan, toSpan;
            if (fragment == null) {
                fromSpan = new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), gift.fromUser);
                toSpan = new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), gift.toUser);
            } else if (fragment instanceof MultiVoiceBottomFragment) {
                fromSpan = new FragmentUserSpan(fragment, gift.fromUser);
                toSpan = new FragmentUserSpan(fragment, gift.toUser);
                holder.tvNum.setTextColor(fragment.getResources().getColor(R.color.c_FF989898));
                holder.tvName.setTextColor(fragment.getResources().getColor(R.color.c_FF989898));
                holder.allSeatGift.setTextColor(fragment.getResources().getColor(R.color.c_FF989898));
            } else {
                fromSpan = new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), gift.fromUser);
                toSpan = new FragmentManagerUserSpan(fragment.getChildFragmentManager(), fragment.getAdvanceListener(), gift.toUser);
            }
            // The sender's short nickname carries the sender span; two trailing spaces separate it
            // from the gift phrase.
            SpansKt.append(builder, gift.fromUser.getLittleNickName() + "  ", fromSpan);
            SpansKt.append(builder, " " + ResourceUtils.getString(R.string.party_room_singing_message_gift) + " ");
            // A gift to every user swaps the single-gift layout for the batch text preloaded by
            // bind; otherwise the receiver's name is appended unless the gift is an experience
            // card.
            if (gift.isSendAllUserGift) {
                holder.singleGiftLayout.setVisibility(View.GONE);
                holder.allSeatGift.setText((CharSequence)gift.getPreloadContent("preload_key_batch_gift_content"));
                holder.allSeatGift.setVisibility(View.VISIBLE);
            } else {
                holder.singleGiftLayout.setVisibility(View.VISIBLE);
                holder.allSeatGift.setVisibility(View.GONE);
                if (shouldShowReceiver(gift)) {
                    SpansKt.append(builder, "  " + gift.toUser.getLittleNickName() + "  ", toSpan);
                }
            }

            holder.tvName.setText(builder);
            try {
                // Icon loading is skipped for an empty URL, and any exception while reading the
                // gift or loading is printed, so the rest of the row still binds.
                if (!TextUtils.isEmpty(gift.giftPlayModel.gift.getIconUrl()))
                    ImageLoader.load(holder.civAvatar, gift.giftPlayModel.gift.getIconUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For giftCount 5 this shows " x5".
            holder.tvNum.setText(String.format(" x%d", gift.giftCount));
            holder.tvName.setOnLongClickListener(this);
            // onLongClick reads these tags; the listener is set on both tvName and itemView.
            holder.tvName.setTag(gift);
            holder.itemView.setOnLongClickListener(this);
            holder.rootView.setTag(gift);
            holder.rootView.setVisibility(View.VISIBLE);
        }
    }

    // 拼装 ‘送礼和收礼信息’ 用户字符串
    private String batchUserNames(MessageGiftBean msg) {
        // Joins the batch receivers' escaped nicknames with ", ", skipping null users and empty
        // names; e.g. users A, null, an empty name and B give "A, B". A null message or list
        // yields an empty string.
        if (msg == null || msg.batchUserList == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int count = msg.batchUserList.size();
        for (int i = 0; i < count; i++) {
            UserInfo item = msg.batchUserList.get(i);
            if (item == null || TextUtils.isEmpty(item.nickName)) {
                continue;
            }
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(htmlText(item.nickName));
        }

        return result.toString();
    }

    private boolean shouldShowReceiver(MessageGiftBean msg) {
        if (msg == null || msg.giftPlayModel == null || msg.giftPlayModel.gift == null) {
            return false;
        }

        // The receiver is shown for every gift except a KTV room experience card, and never when
        // the model or gift is missing.
        return !msg.giftPlayModel.gift.isKtvRoomExpCard();
    }

    @Override
    public boolean onLongClick(View view) {
        // Gift rows carry the bean as their tag; a view without one is not consumed.
        MessageGiftBean data = (MessageGiftBean) view.getTag();
        if (data == null)
            return false;
        try {
            // Posts a mention of the sender only when a fragment exists and checkLoginWithDefault
            // returns false; exceptions are printed and the press still counts as handled.
            if (fragment != null && !KtvRoomHelper.INSTANCE.checkLoginWithDefault(view.getContext()))
                RxBus.getInstance().post(new MentionEvent(data.fromUser.uid, data.fromUser.nickName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void bind(MessageBaseBean message) {
        // Non-gift messages are ignored.
        if (!(message instanceof MessageGiftBean)) {
            return;
        }
        try {
            final MessageGiftBean giftBean = (MessageGiftBean) message;
            String content = buildGiftMessage(giftBean);
            // An empty result stops here, so nothing is preloaded for that message.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // The resolver turns each user found in the text into a span via createUserSpan; the
            // finished text is delivered to onData, which stores it on the bean for the binding
            // methods to read.
            HtmlUserText.INSTANCE.buildClickableText(content, giftBean.fromUser, giftBean.toUser, (userBean) -> {
                return createUserSpan(userBean);
            }).subscribe(new ApiSubscriber<CharSequence>() {
                @Override
                public void onData(CharSequence charSequence) {
                    saveContent(charSequence);
                }

                // Network errors, server errors and completion are ignored, so a failed build
                // leaves no preloaded text.
                @Override
                public void onNetworkError() {

                }

                @Override
                public void showError(int code, String msg) {

                }

                @Override
                public void onFinish() {

                }

                public void saveContent(CharSequence html) {
                    // The key comes from getPreloadKey and matches the one bindChatBox,
                    // bindExpCard or bindGift reads for this action type.
                    giftBean.putPreloadContent(getPreloadKey(giftBean),html);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getPreloadKey(MessageGiftBean data) {
        // Types 1 and 2 map to the box key, type 3 only for batch gifts, and type 4 to the
        // experience-card key; anything else keeps the empty key.
        String key = "";
        switch (data.chatActionType) {
            case 1:
            case 2:
                key = "preload_key_box_content";
                break;
            case 3:
                if (data.isSendAllUserGift) {
                    key = "preload_key_batch_gift_content";
                }
                break;
            case 4:
                // 经验卡
                key = "preload_key_exp_card_content";
                break;
        }

        return key;
    }

    private String buildGiftMessage(MessageGiftBean giftBean) {
        // Each case fills the placeholders of a localized template; names pass through htmlText so
        // markup in a nickname stays literal text.
        String msg = null;
        switch (giftBean.chatActionType) {
            case 1:
                msg = ResourceUtils.getString(R.string.ktv_open_lucky_box_with_gift)
                        .replace("{send_user}", htmlText(giftBean.fromUser.nickName))
                        .replace("{box_icon}", "" + giftBean.giftBoxIcon)
                        .replace("{gift_icon}", "" + giftBean.giftIcon)
                        .replace("{receive_user}", htmlText(giftBean.toUser.nickName));
                break;
            case 2:
                // Type 2 adds the rebate amount and a gold icon given as "res/" plus the
                // drawable's resource id.
                msg = ResourceUtils.getString(R.string.ktv_open_lucky_box_get_rebate)
                        .replace("{send_user}", htmlText(giftBean.fromUser.nickName))
                        .replace("{box_icon}", "" + giftBean.giftBoxIcon)
                        .replace("{gold_icon}", "res/" + R.drawable.send_gold_icon)
                        .replace("{gold_count}", "" + giftBean.boxRebate)
                        .replace("{receive_user}", htmlText(giftBean.toUser.nickName));
                break;
            case 3:
                if(giftBean.isSendAllUserGift) {
                    // Without a play model the icon placeholder becomes empty.
                    String giftIcon = "";
                    if(giftBean.giftPlayModel != null) {
                        giftIcon = giftBean.giftPlayModel.gift.getIconUrl();
                    }
                    msg = ResourceUtils.getString(R.string.ktvlib_send_gift_to_batch_users_msg)
                            .replace("{send_user}", htmlText(giftBean.fromUser.nickName))
                            .replace("{gift_icon}", "" + giftIcon)
                            .replace("{count}","" + giftBean.giftCount)
                            .replace("{batch_users}", batchUserNames(giftBean));
                }
                break;
            case 4:
                // 构造经验卡内容
                String format = ResourceUtils.getString(R.string.ktv_msg_ktv_room_exp_card);
                // The experience value falls back to 0, and the icon to empty, when the model,
                // gift or props format is missing.
                int expValue = 0;
                if (giftBean.giftPlayModel != null && giftBean.giftPlayModel.gift != null && giftBean.giftPlayModel.gift.getPropsFormat() != null) {
                    expValue = giftBean.giftPlayModel.gift.getPropsFormat().getValue_exp();
                }
                String exp_card_iconUrl = "";
                if (giftBean.giftPlayModel != null && giftBean.giftPlayModel.gift != null) {
                    exp_card_iconUrl = giftBean.giftPlayModel.gift.getIconUrl();
                }

                msg = format.replace("{user_name}", htmlText(giftBean.fromUser.nickName))
                        .replace("{exp_card_icon}", exp_card_iconUrl)
                        .replace("{exp_value}", "" + expValue);

                break;
        }

        // Null is returned for single gifts and unknown action types.
        return msg;
    }

    private static String htmlText(String text) {
        // Concatenating with "" turns a null name into the text "null" before HTML escaping; e.g.
        // "Tom & Jerry" becomes "Tom &amp; Jerry".
        return TextUtils.htmlEncode("" + text);
    }

    /**
     * Holder for all four row kinds; the layout contains every section, and setLayoutMode chooses
     * which one is shown.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.civ_avatar)
        ImageView civAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_all_seat_gifts)
        TextView allSeatGift;
        @BindView(R.id.root_view)
        View rootView;

        @BindView(R.id.comment_gift_normal_ll)
        LinearLayout commentGiftNormal;

        @BindView(R.id.action_gift_from_box)
        View boxLayout;
        @BindView(R.id.chat_txv_content)
        TextView chatContent;

        @BindView(R.id.exp_layout)
        View expLayout;
        @BindView(R.id.exp_content)
        TextView expContent;

        /**
         * Shown for single-recipient gifts and hidden for batch gifts, where allSeatGift takes its
         * place.
         */
        @BindView(R.id.send_single_gift_layout)
        View singleGiftLayout;

        CommentViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills every annotated field from itemView here.
            ButterKnife.bind(this, itemView);
        }
    }

}
