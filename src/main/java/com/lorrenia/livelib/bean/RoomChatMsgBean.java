package com.lorrenia.livelib.bean;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

import java.util.List;

/**
 * One row of the live room's chat list: its type (100 a user's comment, 200 a system line, 300 an
 * action with its {@link #chatActionType}, 308/309 red packet lines, 400 a guide with its
 * {@link #chatGuideType}), its text, who sent it and to whom, and the sent gift's icon and count.
 */
public class RoomChatMsgBean implements Cloneable {
    public int chatType;
    public int chatActionType;
    public int chatGuideType;
    public long roomId;
    public String chatContent;
    public long fromUid;
    public String fromNickName;
    public String toUserName;
    public UserInfo userInfo;
    public List<UserInfo> mentionedUidList;
    public List<Integer> roles;
    public boolean isGuard;
    public String bubbleInfoId;
    public String barrageInfoId;
    public String giftIcon;
    public String giftBoxIcon;
    public int giftCount;
    public int boxRebate;

    @Override
    public RoomChatMsgBean clone() throws CloneNotSupportedException {
        return (RoomChatMsgBean) super.clone();
    }
}
