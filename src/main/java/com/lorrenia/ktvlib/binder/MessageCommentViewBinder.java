/*
 * Binds chat comment messages in a party room list and handles taps and long presses on them.
 * bindComment fills a recycled CommentViewHolder: name and text colors by mode and night mode, the
 * avatar with badge and pendant, and either the plain tvComment or the bubble-style
 * tvGuardianComment, whose background may be a nine-patch built from an effect image. Each view is
 * tagged with the message, so onClick can open a user card and onLongClick can post a
 * MentionEvent. bind(MessageBaseBean) preloads that nine-patch and caches it on the message
 * through a WeakReference under "preload_key_nine_patch", and bindBubble uses it before it falls
 * back to an asynchronous load.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DecodeFormat;
import com.lorrenia.common.utils.ninepatch.NinePatchHelper;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.MultiVoiceBottomFragment;
import com.lorrenia.ktvlib.fragment.PartyFragment2;
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.helper.MessageTextFormatter;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.comment.ReadMoreTextView;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.party.LinkTouchHandler;
import com.lorrenia.quasato.online.party.MemberRoleTags;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.EffectModel;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class MessageCommentViewBinder extends ItemViewBinder implements View.OnClickListener,
        View.OnLongClickListener, MessageBinding {
    private Context context;
    private PartyFragment2 fragment;
    /**
     * A value of 1 forces the white name and comment styling in applyNameColors whatever
     * MessageCommentBean.isNightMode says; any other value follows night mode.
     */
    private int mode = 0;

    public MessageCommentViewBinder(Context context, PartyFragment2 fragment, int mode) {
        this.context = context;
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindComment((CommentViewHolder) holder, (MessageCommentBean) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    protected CommentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The inflater argument goes unused; the layout is inflated from the parent's context with
        // attachToRoot false, as RecyclerView item views require.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ktv_item_comment_list_normal, parent, false);
        CommentViewHolder holder = new CommentViewHolder(v);
        //处理链接
        holder.tvComment.setMovementMethod(LinkTouchHandler.getInstance());
        // The guardian view shows the same formatted message as tvComment, so it gets the same
        // movement method.
        holder.tvGuardianComment.setMovementMethod(LinkTouchHandler.getInstance());
        return holder;
    }


    /**
     * A user with vipLevel above zero always gets the pink name; otherwise the name is white in
     * the dark styles and light black in the day style. A null userInfo takes the non-vip colors.
     */
    private void applyNameColors(CommentViewHolder holder, UserInfo userInfo) {
        if (mode != 1) {
            if (MessageCommentBean.isNightMode) {
                holder.tvName.setTextColor(ResourceUtils.getColor(userInfo != null && userInfo.vipLevel > 0 ? R.color.st_pink : R.color.white));
                holder.tvComment.setTextColor(ResourceUtils.getColor(R.color.white));
                holder.tvComment.setBackgroundResource(R.drawable.bg_party_room_multi_voice_comment);
            } else {
                holder.tvName.setTextColor(ResourceUtils.getColor(userInfo != null && userInfo.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));
                holder.tvComment.setTextColor(ResourceUtils.getColor(R.color.st_light_black));
                holder.tvComment.setBackgroundResource(R.drawable.bg_party_room_ktv_comment);
            }
        } else {
            holder.tvName.setTextColor(ResourceUtils.getColor(userInfo != null && userInfo.vipLevel > 0 ? R.color.st_pink : R.color.white));
            holder.tvComment.setTextColor(ResourceUtils.getColor(R.color.white));
            holder.tvComment.setBackgroundResource(R.drawable.bg_party_room_multi_voice_comment);
        }
    }

    /**
     * Because holders are recycled, each bind has to reset every piece of state an earlier message
     * may have set, which is why the no-user branch clears colors, animation, avatar, tail lights
     * and all five tags.
     */
    protected void bindComment(CommentViewHolder holder, MessageCommentBean item) {
        UserInfo userInfo = item.userBean;
        // Without a user the row shows fromUserName over the plain comment; with the tags set to
        // null, onClick and onLongClick return at once for these views.
        if (userInfo == null) {
            holder.tvName.setText(item.fromUserName);
            holder.tvComment.setText(MessageTextFormatter.format(item.message, fragment));
            applyNameColors(holder, null);
            holder.tvName.setHasColorAnimation(false);
            holder.civAvatar.setAvatarWithBadge(null, null, null, null);
            showNormalComment(holder);
            bindTailLights(holder, null);
            holder.civAvatar.setTag(null);
            holder.tvName.setTag(null);
            holder.tvComment.setTag(null);
            holder.tvGuardianComment.setTag(null);
            holder.rootView.setTag(null);
            return;
        }
        // Both text views get the same formatted message; bindBubble later decides which of them
        // is visible.
        holder.tvComment.setText(MessageTextFormatter.format(item.message, fragment));
        holder.tvGuardianComment.setText(MessageTextFormatter.format(item.message, fragment));
        // This resets to the default background and text color so a recycled row does not keep an
        // earlier user's nine-patch bubble or its color.
        holder.tvGuardianComment.setBackgroundResource(R.drawable.bg_guduan_comment);
        // guardianTextColors holds the colors the layout had when the holder was built, not any
        // color a bubble applied later.
        holder.tvGuardianComment.setTextColor(holder.guardianTextColors);
        holder.tvGuardianComment.setVisibility(View.GONE);
        holder.tvName.setText(userInfo.nickName);

        holder.civAvatar.setAvatarWithBadge(userInfo.profile_image,
                KtvRoomHelper.getVerifiedType(userInfo),
                KtvRoomHelper.getPendantUrl(userInfo.extraBean),
                KtvRoomHelper.getPendantType(userInfo.extraBean));

        // A single binder instance listens for every row, so which message a click refers to comes
        // only from the view's tag set just after.
        holder.civAvatar.setOnClickListener(this);
        holder.civAvatar.setOnLongClickListener(this);
        holder.civAvatar.setTag(item);

        holder.tvName.setOnClickListener(this);
        holder.tvName.setOnLongClickListener(this);
        holder.tvName.setTag(item);

        // The comment texts and the root get long-press handling only, so only taps on the avatar
        // or the name reach onClick.
        holder.tvComment.setOnLongClickListener(this);
        holder.tvComment.setTag(item);

        holder.tvGuardianComment.setOnLongClickListener(this);
        holder.tvGuardianComment.setTag(item);

        holder.rootView.setOnLongClickListener(this);
        holder.rootView.setTag(item);

        // 文字颜色
        applyNameColors(holder, userInfo);
        // The gradient animation is turned off here and turned back on only when
        // applyNameHighlight resolves a name highlight effect.
        holder.tvName.setHasColorAnimation(false);

        // Order matters: applyNameColors has already set tvName's plain color, and
        // applyNameHighlight may then override it with animated base and light colors.
        bindBubble(holder, item, userInfo);
        applyNameHighlight(holder, userInfo);
        bindTailLights(holder, userInfo);
    }

    /**
     * 在座位上或有气泡装扮时显示守护样式的评论
     */
    private void bindBubble(CommentViewHolder holder, MessageCommentBean item, UserInfo userInfo) {
        UserInfoExtraBean extraBean = userInfo.extraBean;
        // Seating is read from the current room data when the row binds, so the style reflects
        // where the user sits at bind time, not when the message was sent.
        boolean isSeatUser = RoomManager.INSTANCE.getRoomData().containsUser(String.valueOf(userInfo.uid));
        boolean isUseBubble = isSeatUser || !TextUtils.isEmpty(extraBean.bubbleInfoId);

        if (!isUseBubble) {
            showNormalComment(holder);
            return;
        }

        // A seated user gets the guardian view with the default background and text color reset in
        // bindComment, even if they also own a bubble.
        if (isSeatUser) {
            showGuardianComment(holder);
            return;
        }

        EffectModel effectModel = EffectManager.getInstance().findBubble(extraBean.bubbleInfoId);
        // An unknown bubble id or an effect without an image falls back to the plain comment view.
        if (effectModel == null || TextUtils.isEmpty(effectModel.img)) {
            showNormalComment(holder);
            return;
        }
        showGuardianComment(holder);

        NinePatchDrawable nDrawable = null;
        // bind() may have stored the drawable under this key; if the WeakReference has been
        // cleared, nDrawable stays null and the image is loaded again below.
        Object preloadContent = item.getPreloadContent("preload_key_nine_patch");
        if (preloadContent instanceof WeakReference){
            Object o = ((WeakReference) preloadContent).get();
            if ( o instanceof NinePatchDrawable){
                nDrawable = (NinePatchDrawable) o;
            }
        }

        //有缓存可使用
        if (nDrawable != null) {
            holder.tvGuardianComment.setBackground(nDrawable);
            applyNobleColor(effectModel, holder);
            return;
        }

        // The load is tied to App.INSTANCE rather than to the row, so its callbacks can arrive
        // after the holder has been rebound.
        ImageLoader2.with(App.INSTANCE)
                .asBitmap()
                .load(effectModel.img)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Both callbacks do nothing once the row is bound to another message.
                        if (holder.tvGuardianComment.getTag() == item) {
                            // Each successful load builds a new nine-patch from the bitmap and
                            // does not store it on the message, so only bind() fills the cache.
                            NinePatchDrawable ninePatchDrawable = NinePatchHelper.createNinePatch(App.INSTANCE, resource, null);
                            holder.tvGuardianComment.setBackground(ninePatchDrawable);
                            applyNobleColor(effectModel, holder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDraewable) {
                        if (holder.tvGuardianComment.getTag() == item) {
                            // On failure the row drops back to tvComment, which already holds the
                            // same text.
                            showNormalComment(holder);
                        }
                    }
                });
    }

    /**
     * Starts from the comment_noble_text resource color and keeps it whenever Color.parseColor
     * throws on effectModel.color; a value such as "#FF8800" or "#80FF8800" replaces it.
     */
    private void applyNobleColor(EffectModel effectModel, CommentViewHolder holder) {
        int textColor = ResourceUtils.getColor(R.color.comment_noble_text);
        try {
            textColor = Color.parseColor(effectModel.color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tvGuardianComment.setTextColor(textColor);
    }


    private void applyNameHighlight(CommentViewHolder holder, UserInfo userInfo) {
        UserInfoExtraBean extraBean = userInfo.extraBean;
        // The highlight is skipped inside MultiVoiceBottomFragment and for users without a
        // highlight id, which leaves the colors from applyNameColors.
        if (TextUtils.isEmpty(extraBean.nameHighId) || fragment instanceof MultiVoiceBottomFragment) {
            return;
        }

        EffectModel effectModel = EffectManager.getInstance().findNameHigh(extraBean.nameHighId);
        if (effectModel == null || TextUtils.isEmpty(effectModel.color)
                || TextUtils.isEmpty(effectModel.highlightColor)) {
            return;
        }

        // Color.parseColor reads forms such as "#RRGGBB" or "#AARRGGBB"; the two results become
        // the base and light colors of the name's gradient.
        int baseColor = Color.parseColor(effectModel.color);
        int lightColor = Color.parseColor(effectModel.highlightColor);
        holder.tvName.setBaseColor(baseColor);
        holder.tvName.setLightColor(lightColor);
        holder.tvName.setHasColorAnimation(true);
    }

    /**
     * After either of these two helpers runs, exactly one of the two comment views is visible.
     */
    private void showGuardianComment(CommentViewHolder holder) {
        holder.tvComment.setVisibility(View.GONE);
        holder.tvGuardianComment.setVisibility(View.VISIBLE);
    }

    private void showNormalComment(CommentViewHolder holder) {
        holder.tvComment.setVisibility(View.VISIBLE);
        holder.tvGuardianComment.setVisibility(View.GONE);
    }


    /**
     * A null user clears the tail lights, so a recycled row does not keep the previous user's
     * tags.
     */
    private void bindTailLights(CommentViewHolder holder, UserInfo userInfo) {
        if (userInfo != null) {
            holder.tailLightView.setTailLights(MemberRoleTags.getUserTailLights(userInfo));
        } else {
            holder.tailLightView.setTailLights(null);
        }
    }

    @Override
    public void onClick(View v) {
        MessageCommentBean item = (MessageCommentBean) v.getTag();
        if (item == null) {
            return;
        }

        // Only taps on the avatar or the name open a user card.
        if (v.getId() == R.id.civ_avatar || v.getId() == R.id.tv_name) {
            try {
                // The context passed to the constructor is cast to LogSource for the source name;
                // any exception in this block, this cast included, is caught and printed.
                LogSource logSource = (LogSource) context;
                // The card is built from the UserInfo the gateway returns for this uid and
                // nickname, not from the userBean stored in the message.
                UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(item.userBean.uid, item.userBean.nickName);
                RoomBean roomBean = fragment.getRoomDataSource().getRoom();
                if (roomBean != null) {
                    // roomMode 0 shows the plain card; any other mode shows a card whose button
                    // clicks are handled by the listener below.
                    if (roomBean.roomMode == 0) {
                        UserInfoAdvanceFragment.showUserCard(fragment.getChildFragmentManager(),
                                fragment.getAdvanceListener(), RoomBean.Companion.buildUserBeanByUserInfo(userInfo),
                                logSource.getSourceName(),"public_chat");
                    } else {
                        UserInfoAdvanceFragment.showUserCardWithClick(fragment.getChildFragmentManager(),
                                fragment.getAdvanceListener(), RoomBean.Companion.buildUserBeanByUserInfo(userInfo), logSource.getSourceName(), "public_chat_multi_voice_seat_opt",
                                new UserInfoAdvanceFragment.UserCardClickListener() {
                                    @Override
                                    public void onClick(UserInfoAdvanceFragment fragment, View v) {
                                        // The mic button sends one of two message codes to the
                                        // party fragment, chosen by the card's seat state, with
                                        // the clicked user as payload; any other seat state sends
                                        // nothing. Every click dismisses the card.
                                        if (v.getId() == R.id.btn_request_mic) {
                                            if (fragment.seatState == UserInfoAdvanceFragment.SeatState.SEAT_ON_SEAT) {
                                                // The callback's own parameter named fragment
                                                // shadows the field, so the outer binder's fragment
                                                // has to be qualified.
                                                MessageCommentViewBinder.this.fragment.sendMessageObject(700408, userInfo);
                                            } else if (fragment.seatState == UserInfoAdvanceFragment.SeatState.SEAT_NO_ON_SEAT) {
                                                MessageCommentViewBinder.this.fragment.sendMessageObject(700407, userInfo);
                                            }
                                        }
                                        fragment.dismissAllowingStateLoss();
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Rows without a user are left untagged by bindComment, so a long press on them returns
        // false and is not consumed.
        MessageCommentBean item = (MessageCommentBean) v.getTag();
        if (item == null) {
            return false;
        }

        if (v.getId() == R.id.civ_avatar || v.getId() == R.id.tv_name ||
                v.getId() == R.id.root_view || v.getId() == R.id.tv_comment ||
                v.getId() == R.id.tv_guardian_comment) {
            try {
                // A mention is posted only when fragment and userBean are present and
                // checkLoginWithDefault returns false; the press counts as handled either way.
                if (fragment != null && item.userBean != null &&
                        !KtvRoomHelper.INSTANCE.checkLoginWithDefault(v.getContext())) {
                    // rxBus消息
                    RxBus.getInstance().post(new MentionEvent(item.userBean.uid, item.userBean.nickName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void bind(MessageBaseBean message) {
        UserInfo userInfo = message.userBean;
        // Only messages whose user has a bubble id, and whose effect has an image, are preloaded;
        // for any other message nothing is stored and bindBubble loads on demand.
        if (userInfo == null || TextUtils.isEmpty(userInfo.extraBean.bubbleInfoId)) {
            return;
        }

        EffectModel effectModel = EffectManager.getInstance().findBubble(userInfo.extraBean.bubbleInfoId);
        if (effectModel == null || TextUtils.isEmpty(effectModel.img)) {
            return;
        }

        // The loader chain includes timeout(2000) only here, unlike the async load in bindBubble.
        FutureTarget<Bitmap> target = ImageLoader2.with(App.INSTANCE)
                .asBitmap()
                .load(effectModel.img)
                .timeout(2000)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .submit();

        try {
            Bitmap bitmap = target.get();
            if (bitmap != null) {
                NinePatchDrawable ninePatchDrawable = NinePatchHelper.createNinePatch(App.INSTANCE, bitmap, null);
                // Only a WeakReference is stored, so the drawable may be reclaimed before the row
                // binds, and in that case bindBubble reloads the image.
                message.putPreloadContent("preload_key_nine_patch", new WeakReference<>(ninePatchDrawable));
            }
        } catch (ExecutionException e) {
            // A failed load only prints the exception and stores nothing, which leaves bindBubble
            // to load asynchronously.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restoring the interrupt flag lets code further up this thread still see the
            // interruption that cut get() short.
            Thread.currentThread().interrupt();
        }
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_view)
        ViewGroup rootView;
        @BindView(R.id.civ_avatar)
        BadgeAvatarView civAvatar;
        @BindView(R.id.tv_name)
        LinearGradientTextView tvName;
        @BindView(R.id.tv_comment)
        ReadMoreTextView tvComment;
        @BindView(R.id.tv_guardian_comment)
        TextView tvGuardianComment;
        @BindView(R.id.tail_light_view)
        TailLightView tailLightView;
        ColorStateList guardianTextColors;

        CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Read right after binding, so bindComment can restore the layout's own guardian text
            // colors when a recycled row drops a bubble color.
            guardianTextColors = tvGuardianComment.getTextColors();
        }
    }

}
