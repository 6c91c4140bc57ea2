package com.lorrenia.live.model;

import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/**
 * One gift to play on screen (and, from the sender's side, to send): the gift and how many, who
 * sent it to whom and where.
 */
public class GiftPlayModel {
    public GiftInfoModel gift;
    public int count;
    public UserModel fromUser;
    public UserModel toUser;
    public long toUserId;
    /** The starlight of the receiver's seat after the gift. */
    public int seatStarlight;
    public long toSubUserId;
    public long singingId;
    public String workId;
    /** The count over all seats when a gift goes to every guest of a room at once. */
    public int mAllSeatGuestcount;
    public boolean isAllSeatGuests;
    public String batchId;
    /** The receivers of a gift sent to several users at once. */
    public List<UserModel> batchUserList;
    /** Set when the gift came out of a lucky box. */
    public LuckyBoxInfo luckyBoxInfo;
    /** The experience that a prop gave the room, when it gave some. */
    public ExpInfo expInfo;
    /** The family icon that a family privilege animation shows. */
    public SvgaAnimExtraInfo svgaAnimExtraInfo;
    /** Set for a family privilege animation rather than a gift. */
    public boolean familyPrivilegeAnim;
    /** Where the gift flies on a room's seats (path gifts). */
    public PathAnimBean pathAnimBean;

    public boolean isFamilyPrivilegeAnim() {
        return familyPrivilegeAnim;
    }

    /** Whether the gift is a party room's experience card. */
    public boolean isKtvRoomExpCard() {
        return gift != null && gift.isKtvRoomExpCard();
    }

    public boolean isFromLuckyBox() {
        return luckyBoxInfo != null;
    }

    /** The icon of the lucky box the gift came out of, or null. */
    public String getBoxIcon() {
        if (luckyBoxInfo == null || LiveGiftCache.giftBoxList == null) {
            return null;
        }
        for (GiftBoxInfo box : LiveGiftCache.giftBoxList) {
            if (box.box_id == luckyBoxInfo.getBoxId()) {
                return box.icon;
            }
        }
        return null;
    }
}
