package com.lorrenia.livelib.room.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.LiveChatUserClickEvent;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.online.party.MemberRoleTags;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.UserNameColorModel;

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {
    public boolean autoTextSize = false;

    public abstract void bind(RoomChatMsgBean roomChatMsgBean);

    private static void onUserClicked(UserInfo user, View view) {
        RxBus.getInstance().post(new LiveChatUserClickEvent(user));
    }

    public BaseChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void setUserClick(View view, UserInfo user) {
        if (user != null) {
            view.setOnClickListener(clicked -> onUserClicked(user, clicked));
        } else {
            view.setOnClickListener(null);
        }
    }

    protected void setNameText(TextView tv, String srcHtml, UserInfo senderInfo) {
        if (!TextUtils.isEmpty(srcHtml)) {
            tv.setText(srcHtml);
        } else if (senderInfo != null) {
            tv.setText(senderInfo.nickName);
        } else {
            tv.setText("");
        }
    }

    protected void setTextSizeIfEnabled(TextView messageTextView, float sp) {
        if (this.autoTextSize) {
            messageTextView.setTextSize(0, sp);
        }
    }

    public static void bindNameColor(LinearGradientTextView text, String name, UserNameColorModel user, boolean vip, int defaultColorId) {
        if (text != null) {
            if (name == null) {
                name = "";
            }
            text.setText(name);
            if (user == null || TextUtils.isEmpty(user.baseColor) || TextUtils.isEmpty(user.lightColor)) {
                text.setHasColorAnimation(false);
                if (vip) {
                    text.setTextColor(ResourceUtils.getColor(R.color.record_msg_edit_red));
                    return;
                } else {
                    text.setTextColor(ResourceUtils.getColor(defaultColorId));
                    return;
                }
            }
            int baseColor = Color.parseColor(user.baseColor);
            int lightColor = Color.parseColor(user.lightColor);
            text.setBaseColor(baseColor);
            text.setLightColor(lightColor);
            text.setHasColorAnimation(true);
        }
    }

    public static void bindUserName(LinearGradientTextView text, UserInfo user, int defaultColorId) {
        if (text != null) {
            if (user != null) {
                String nickName;
                TextView textView = text;
                if (user.nickName != null) {
                    nickName = user.nickName;
                } else {
                    nickName = "";
                }
                textView.setText(nickName);
                EffectModel oldEffectModel = EffectManager.getInstance().findNameHigh(user.extraBean.nameHighId);
                if (oldEffectModel == null || TextUtils.isEmpty(oldEffectModel.color) || TextUtils.isEmpty(oldEffectModel.highlightColor)) {
                    text.setHasColorAnimation(false);
                    if (user.isVip) {
                        text.setTextColor(ResourceUtils.getColor(R.color.record_msg_edit_red));
                    } else {
                        text.setTextColor(ResourceUtils.getColor(defaultColorId));
                    }
                } else {
                    int baseColor = Color.parseColor(oldEffectModel.color);
                    int lightColor = Color.parseColor(oldEffectModel.highlightColor);
                    text.setBaseColor(baseColor);
                    text.setLightColor(lightColor);
                    text.setHasColorAnimation(true);
                }
            } else {
                text.setText("nono~");
            }
        }
    }

    public void bindTailLight(TailLightView tailLight, UserInfo user) {
        tailLight.setTailLights(MemberRoleTags.getUserTailLights(user, true));
    }
}
