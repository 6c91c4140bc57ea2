/*
 * Renders a user's chat message with avatar, name, tail light and text, drawing the text either in
 * a guardian view or in a normal view that may take a chat bubble image. `bind` looks up the
 * sender and, for non-guard messages with a bubble id, loads the bubble bitmap asynchronously.
 * When the load returns it is applied only if the holder still shows the same message, tracked by
 * `boundMsg`. Every clickable view is tagged with the whole message, and `onLongClick` posts the
 * message's user id and nickname on `RxBus`.
 */
package com.lorrenia.livelib.room.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.transition.Transition;
import com.lorrenia.common.utils.ninepatch.NinePatchHelper;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.IdNamePair;
import com.lorrenia.livelib.utils.ChatContentFormatter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.online.party.LinkTouchHandler;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.EffectModel;

public class LiveChatNormalHolder extends BaseChatViewHolder implements View.OnLongClickListener {

    private static final String TAG = LiveChatNormalHolder.class.getSimpleName();

    /**
     * The message most recently passed to `bind`; the bubble callback compares it by identity with
     * the message it was started for and drops results for a row that has since been rebound.
     */
    private RoomChatMsgBean boundMsg;

    @BindView(R.id.live_chat_txv_content)
    TextView tvComment;
    @BindView(R.id.normal_chat_user_avatar)
    BadgeAvatarView ivAvatar;
    @BindView(R.id.normal_chat_user_name)
    LinearGradientTextView tvUsername;
    @BindView(R.id.live_room_chat_lyt_item)
    public View rootView;
    @BindView(R.id.live_tail_light_view)
    TailLightView tailLightView;
    @BindView(R.id.live_chat_guardian_txv_content)
    TextView tvGuardianComment;

    public LiveChatNormalHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final RoomChatMsgBean chatMsgBean) {
        boundMsg = chatMsgBean;
        // Hidden until a sender is found, so a row reused for an unknown sender shows no avatar.
        ivAvatar.setVisibility(View.GONE);
        final UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(chatMsgBean.fromUid, chatMsgBean.fromNickName);
        // Guard messages use the guardian view only; the bubble path and the normal style reset
        // are skipped for them.
        if (chatMsgBean.isGuard) {
            tvComment.setVisibility(View.GONE);
            tvGuardianComment.setVisibility(View.VISIBLE);
        } else {
            tvGuardianComment.setVisibility(View.GONE);
            // The old background is dropped before one of the branches below sets the default or
            // the bubble.
            tvComment.setBackground(null);
            // The default style is used when there is no sender, no extra data, or no bubble id.
            if (userInfo == null || userInfo.extraBean == null || TextUtils.isEmpty(chatMsgBean.bubbleInfoId)) {
                tvComment.setVisibility(View.VISIBLE);
                resetCommentStyle();
            } else {
                // A bubble id with no known effect, or an effect with an empty image, also falls
                // back to the default style.
                final EffectModel bubble = EffectManager.getInstance().findBubble(chatMsgBean.bubbleInfoId);
                if (bubble == null || TextUtils.isEmpty(bubble.img)) {
                    tvComment.setVisibility(View.VISIBLE);
                    resetCommentStyle();
                } else {
                    // While this load runs, the comment view keeps the null background and its
                    // earlier visibility and color; they change when the callback fires.
                    ImageLoader2.with(App.INSTANCE).asBitmap().load(bubble.img).format(DecodeFormat.PREFER_ARGB_8888).dontAnimate().into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A null bitmap, or a row since rebound to another message, changes nothing.
                            if (resource != null && boundMsg == chatMsgBean) {
                                // The bitmap becomes a nine-patch so the bubble can stretch to the
                                // length of the text.
                                NinePatchDrawable bubbleBitmap = NinePatchHelper.createDrawable(App.INSTANCE, resource, null);
                                tvComment.setBackground(bubbleBitmap);
                                tvComment.setVisibility(View.VISIBLE);
                                // The default color stays when `bubble.color` is null or not a
                                // valid color string: `parseColor` throws and the catch keeps the
                                // fallback, while a value such as "#FF8800" replaces it.
                                int fontColor = ResourceUtils.getColor(R.color.comment_noble_text);
                                try {
                                    fontColor = Color.parseColor(bubble.color);
                                } catch (Exception ignored) {
                                }
                                tvComment.setTextColor(fontColor);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            tvComment.setVisibility(View.VISIBLE);
                            resetCommentStyle();
                        }

                    });
                }
            }

        }
        // Both text views are always filled, so whichever one the guard flag made visible shows
        // the content.
        tvComment.setText(ChatContentFormatter.format(chatMsgBean.chatContent));
        tvGuardianComment.setText(ChatContentFormatter.format(chatMsgBean.chatContent));

        // With no sender, the tail light, name and click handlers keep whatever an earlier bind
        // set on this holder.
        if (userInfo != null) {
            bindTailLight(tailLightView, userInfo);
            // The name and the tap handlers below use the message's own `userInfo`, while the
            // avatar and tail light use the looked-up `userInfo`.
            bindUserName(tvUsername, chatMsgBean.userInfo, R.color.white_fa);
            ivAvatar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userInfo.profile_image)) {
                //处理本地缓存的头像
                String avatar = UserInfo.getUserProfileByUID(userInfo.uid);
                if (!TextUtils.isEmpty(avatar)) {
                    // The cached avatar is written into `userInfo` so the load below can use it.
                    userInfo.profile_image = avatar;
                }
            }
            // The pendant URL and type are passed only when both the extra data and the pendant
            // exist; otherwise the avatar loads without one.
            if (userInfo.extraBean != null && userInfo.extraBean.portraitPendantInfo != null) {
                ivAvatar.loadAvatar(userInfo.profile_image, userInfo.getVerifiedType(), userInfo.extraBean.portraitPendantInfo.url
                        , userInfo.extraBean.portraitPendantInfo.type);
            } else {
                ivAvatar.loadAvatar(userInfo.profile_image, userInfo.getVerifiedType(), null, null);
            }
            //头像可点
            setUserClick(ivAvatar, chatMsgBean.userInfo);
            //用户名可点
            setUserClick(tvUsername, chatMsgBean.userInfo);
        }
        // These views carry the whole message as their tag rather than a `UserInfo`, and
        // `onLongClick` casts to `RoomChatMsgBean` to match.
        tvComment.setTag(chatMsgBean);
        tvComment.setOnLongClickListener(this);
        tvGuardianComment.setTag(chatMsgBean);
        tvGuardianComment.setOnLongClickListener(this);
        tvUsername.setTag(chatMsgBean);
        tvUsername.setOnLongClickListener(this);
        ivAvatar.setTag(chatMsgBean);
        ivAvatar.setOnLongClickListener(this);
        rootView.setTag(chatMsgBean);
        rootView.setOnLongClickListener(this);
        // Both text views get the same movement method, as either may be the one showing.
        tvComment.setMovementMethod(LinkTouchHandler.getInstance());
        tvGuardianComment.setMovementMethod(LinkTouchHandler.getInstance());

        setTextSizeIfEnabled(tvUsername, ResourceUtils.getDimension(R.dimen.text_size_12));
        setTextSizeIfEnabled(tvGuardianComment, ResourceUtils.getDimension(R.dimen.text_size_14));
        setTextSizeIfEnabled(tvComment, ResourceUtils.getDimension(R.dimen.text_size_14));
    }

    /**
     * The plain comment look, used whenever no bubble applies and when a bubble load is cleared.
     */
    private void resetCommentStyle() {
        tvComment.setTextColor(ResourceUtils.getColor(R.color.white_fa));
        tvComment.setBackgroundResource(R.drawable.live_room_chat_content_bg_normal);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false only when the view has no tag; otherwise the press is consumed even when
        // the message has no `userInfo` and nothing is posted.
        final RoomChatMsgBean chatBean = (RoomChatMsgBean) v.getTag();
        if (chatBean == null) {
            return false;
        }
        int id = v.getId();
        if (id == R.id.normal_chat_user_avatar
                || id == R.id.live_chat_txv_content
                || id == R.id.normal_chat_user_name
                || id == R.id.live_room_chat_lyt_item
                || id == R.id.live_chat_guardian_txv_content) {
            try {
                if (chatBean.userInfo != null) {
                    RxBus.getInstance().post(new IdNamePair(chatBean.userInfo.uid, chatBean.userInfo.nickName));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
}
