/*
 * Gift-sending message: after parsing a RoomGiftProto it copies the transaction, sender, receiver,
 * count and batch fields and looks the gift up in LiveGiftCache. For normal or full-screen gifts
 * it then builds a GiftPlayModel with the sender, receiver, lucky box and batch receivers
 * attached. A multi-receiver send with no receiver uids is dropped early, and every field except
 * batchToUserList keeps its default value. playGift stays null whenever the gift is not found or
 * is of another kind, so readers must check it before use.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.LiveGiftHelper;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.LuckyBoxInfo;
import com.lorrenia.log.LogHelper;
import com.lorrenia.quasato.online.party.OnlineUtils;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * GiftProto 用户送礼物消息
 */
public class IncrSyncRoomGift extends IncrSyncData<SmGatewayProto.RoomGiftProto> {

    //送给多人
    public static final int BATCH_TYPE_MULTI = 1;
    //送给单人
    public static final int BATCH_TYPE_SINGLE = 0;

    public static final String BATCH_UIDS_SEPARATOR = ",";


    public long transactionId;//交易id
    public long fromUid;//发送用户
    public long toUid;//接受用户
    public int giftId;//礼物id
    public int count;//礼物数量
    public String fromNickName;
    public String toNickName;
    /**
     * Built only for normal or full-screen gifts found in the cache; null otherwise.
     */
    public GiftPlayModel playGift;
    public UserInfo fromUser;
    public UserInfo toUser;
    /**
     * Copied into playGift.seatStarlight along with the count.
     */
    public int seatStarlight;
    //送给单人类型（0）or群麦类型（1）
    public int batchType;
    //遍历字符串获取到的受赠人
    public List<UserInfo> batchToUserList;
    /**
     * Raw receiver uid string from the proto; batchToUserList holds what OnlineUtils parsed from
     * the same string.
     */
    public String batchToUids;
    //流星数目
    public String batchStarlight;

    public IncrSyncRoomGift(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected SmGatewayProto.RoomGiftProto parseData(byte[] data) throws InvalidProtocolBufferException {
        return SmGatewayProto.RoomGiftProto.parseFrom(data);
    }

    @Override
    protected void handleIncrSyncData(SmGatewayProto.RoomGiftProto giftProto) throws InvalidProtocolBufferException {

        //1. 解析受赠人列表
        parseBatchUids(giftProto);

        //2. 群送但没有受赠人时，直接忽略
        if ((giftProto.getBatchType() == BATCH_TYPE_MULTI && TextUtils.isEmpty(giftProto.getBatchToUids()))) {
            // Example: batchType 1 with batchToUids "" returns here, so transactionId, giftId and
            // the other fields stay 0 or null and playGift is never built, while batchToUserList
            // was already set above; log2File still runs afterwards because the proto was
            // non-null.
            return;
        }

        transactionId = giftProto.getTransactionId();
        fromUid = giftProto.getFromUid();
        toUid = giftProto.getToUid();
        giftId = giftProto.getGiftId();
        count = giftProto.getCount();
        fromNickName = giftProto.getFromNickName();
        toNickName = giftProto.getToNickName();
        seatStarlight = giftProto.getSeatStarlight();
        batchType = giftProto.getBatchType();
        batchToUids = giftProto.getBatchToUids();
        batchStarlight = giftProto.getBatchStarlight();

        //从缓存中找到该礼物
        GiftInfoModel gift = null;
        // Linear scan for the first cached gift whose gift_id matches; with no match, gift stays
        // null.
        if (LiveGiftCache.giftList != null) {
            for (GiftInfoModel g : LiveGiftCache.giftList) {
                if (g.gift_id == giftId) {
                    gift = g;
                    break;
                }
            }
        } else {
            // Called only when the cache list is null; gift remains null here, so this message
            // gets no playGift even if the cache is filled later.
            LiveGiftHelper.init();//礼物缓存如果没有，重新加载下
        }

        // Gifts of any other kind skip the whole block, which leaves playGift, fromUser and toUser
        // null.
        if (gift != null && (gift.isNormalGift() || gift.isFullScreenGift())) {//非道具的，才处理
            playGift = new GiftPlayModel();
            playGift.gift = gift;
            playGift.count = count;
            playGift.seatStarlight = seatStarlight;
            playGift.toUserId = toUid;
            fromUser = SmGatewayManager.getInstance().getUserInfo(fromUid, fromNickName);
            // The sender is copied field by field into a UserModel, and the pendant and verified
            // info are copied only when extraBean exists.
            UserModel from = new UserModel();
            from.userID = String.valueOf(fromUid);
            from.stageName = fromUser.nickName;
            from.avatar = fromUser.profile_image;
            if (fromUser.extraBean != null) {
                from.portraitPendantInfo = fromUser.extraBean.portraitPendantInfo;
                from.verifiedInfo = fromUser.extraBean.verifiedInfo;
            }
            playGift.fromUser = from;
            toUser = SmGatewayManager.getInstance().getUserInfo(toUid, toNickName);
            playGift.toUser = UserInfo.parseFromUserInfo(toUser);
            // A lucky box is attached only when it is present and its value is non-zero;
            // setSourceType(1) tags where the box info came from.
            if (giftProto.hasLuckyBoxInfo() && giftProto.getLuckyBoxInfo().getValue() != 0) {
                playGift.luckyBoxInfo = new LuckyBoxInfo().parseProto(giftProto.getLuckyBoxInfo());
                playGift.luckyBoxInfo.setSourceType(1);//标记来源
            }

            // Each parsed batch receiver becomes a UserModel; when batchToUserList is null,
            // batchUserList is left unset.
            if (batchToUserList != null) {
                List<UserModel> userList = new ArrayList<>();
                for (UserInfo info : batchToUserList) {
                    userList.add(info.transformToUserModel());
                }
                playGift.batchUserList = userList;
            }
        }
    }

    /**
     * 解析送给多人的受赠人列表
     *
     * @param giftProto 礼物proto
     */
    private void parseBatchUids(SmGatewayProto.RoomGiftProto giftProto) {
        // Leaves parsing of the uid string to OnlineUtils; handleIncrSyncData null-checks the
        // result before converting it.
        batchToUserList = OnlineUtils.parseUserInfoList(giftProto.getBatchToUids());
    }

    @Override
    protected void log2File() {
        // Logs only the scalar identity fields instead of the full toString, leaving out playGift
        // and the user objects.
        if (LogHelper.isDebug()) {
            LogHelper.d("IncrSync", "IncrSyncRoomGift{" +
                    "transactionId=" + transactionId +
                    ", fromUid=" + fromUid +
                    ", fromNickName='" + fromNickName + '\'' +
                    ", toUid=" + toUid +
                    ", toNickName='" + toNickName + '\'' +
                    ", giftId=" + giftId +
                    ", count=" + count +
                    '}');
        }
    }

    @Override
    public String toString() {
        return super.toString() + "IncrSyncRoomGift{" +
                "transactionId=" + transactionId +
                ", fromUid=" + fromUid +
                ", fromNickName='" + fromNickName + '\'' +
                ", toUid=" + toUid +
                ", toNickName='" + toNickName + '\'' +
                ", giftId=" + giftId +
                ", count=" + count +
                ", playGift=" + playGift +
                ", fromUser=" + fromUser +
                ", toUser=" + toUser +
                ", seatStarlight=" + seatStarlight +
                ", batchType=" + batchType +
                ", batchToUids='" + batchToUids + '\'' +
                ", batchStarlight='" + batchStarlight + '\'' +
                '}';
    }

    /**
     * 转换道具消息
     *
     * @param incrSyncRoomProp 道具消息
     * @return null
     */
    public IncrSyncRoomGift covertPropMsg(IncrSyncRoomProp incrSyncRoomProp) {
        //不用处理
        return null;
    }
}
