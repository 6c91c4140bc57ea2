package com.lorrenia.quasato.online.bean;

import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.List;

/**
 * A gift's line in a room's message list: the gift, its sender and receivers, and how it shows
 * (chatActionType 1 a lucky box's gift, 2 its rebate, 3 a gift, 4 an experience card).
 */
public class MessageGiftBean extends MessageBaseBean {
    public GiftPlayModel giftPlayModel;
    public UserInfo fromUser;
    public UserInfo toUser;
    public List<UserInfo> batchUserList;
    public boolean isSendAllUserGift;
    public int giftCount;
    public String giftIcon;
    public String giftBoxIcon;
    public int chatActionType;
    public int boxRebate;

    /** The message names its sender; a row of the room chat without one is not shown. */
    public boolean isAvaliable() {
        return fromUser != null;
    }

    @Override
    public MessageGiftBean clone() throws CloneNotSupportedException {
        return (MessageGiftBean) super.clone();
    }
}
