/*
 * Decodes a room message pushed by the gateway in two stages. The outer message gives the room and
 * the sender. The wrapped message's bytes are then parsed a second time: as a ChatMessage for chat
 * lines, or as a CommonNotify for every other type. A notice's JSON content is mapped through
 * Content into the flat public fields. Fields that a message's kind does not fill keep their Java
 * defaults (0 or null).
 */
package com.lorrenia.quasato.online.smgateway.bean.command;

import com.google.gson.annotations.SerializedName;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.online.smgateway.bean.DecoInfo;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.turntable.TurntableStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A message that the gateway hands on to a room's members. type is the wrapped message's
 * ChatProto.MessageType: 0 a chat line (chatContent, mentionedUidList); the others are notices
 * whose kind is tinyType and whose JSON content is tinyContent, kept again by its meaning in
 * notifyType (1 power info, 2 KTV, 8 warning, 9 event, 10 extra), roomUserNotifyType (3) or
 * roomNotifyType (5), with the singer, queue, finish, challenge and turntable data that it holds.
 */
public class RoomMessageCommand extends SMGatewayCommand<GatewayProto.RoomMessageCommand> {
    public int roomType;
    public long roomId;
    public int type;
    public long fromUid;
    public String fromNickName;
    public long toUid;
    public UserInfo userInfo;

    public String chatContent;
    public List<UserInfo> mentionedUidList;
    public DecoInfo decoInfo;

    public int tinyType;
    public String tinyContent;
    public int notifyType;
    public int roomUserNotifyType;
    public int roomNotifyType;
    public List<UserInfo> roomNotifyUserList;

    public long uid;
    public Singer singer;
    public QueueItem queueItem;
    public int finishReason;
    public int starlightFinishMsg;
    public long singerUidFinishMsg;
    public int roomFinishCreatorGoldMsg;
    public int singWayFinsihMsg;
    public long chorusUidFinishMsg;
    public int chorusSingerStarlightFinishMsg;
    public GiftChallengeItem giftChallengeItem;
    public TurntableStatus turntableStatus;
    public int turntableNotifyType;
    public String roomProp;
    public String sysExtra;
    public String msgType;

    /**
     * All parsing happens inside super(data). The fields declared here have no initializers, so
     * the values that handleCommandData sets stay in place.
     */
    public RoomMessageCommand(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.RoomMessageCommand parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.RoomMessageCommand.parseFrom(data);
    }

    @Override
    protected void handleCommandData(GatewayProto.RoomMessageCommand cmd) {
        roomType = cmd.getRoomType();
        roomId = cmd.getRoomId();
        fromUid = cmd.getFromUid();
        fromNickName = cmd.getFromNickName();
        toUid = cmd.getToUid();
        // getTypeValue keeps the raw number, so a type with no named constant still gets here as
        // an int and takes the notice branch.
        type = cmd.getMessage().getTypeValue();
        // A failed inner parse is only printed. The outer fields stay set, the content fields keep
        // their defaults, and the command is still built.
        try {
            if (type == ChatProto.MessageType.CHAT_VALUE) {
                ChatProto.ChatMessage chat = ChatProto.ChatMessage.parseFrom(cmd.getMessage().getData());
                chatContent = chat.getContent();
                // A chat line always gets a new, non-null list, which may be empty. Only uid and
                // nickName are filled for each mentioned user.
                mentionedUidList = new ArrayList<>();
                for (SmGatewayCommonProto.MentionedUser mentioned : chat.getMentionedUsersList()) {
                    UserInfo info = new UserInfo();
                    info.uid = mentioned.getUid();
                    info.nickName = mentioned.getNickName();
                    mentionedUidList.add(info);
                }
            } else {
                ChatProto.CommonNotify notify = ChatProto.CommonNotify.parseFrom(cmd.getMessage().getData());
                tinyType = notify.getType();
                tinyContent = notify.getContent();
                // tinyType goes into exactly one of the three kind fields, and the other two stay
                // 0. For example, a ROOMUSERNOTIFY message with tinyType 7 sets roomUserNotifyType
                // to 7 and leaves notifyType and roomNotifyType at 0.
                if (type == ChatProto.MessageType.ROOMUSERNOTIFY_VALUE) {
                    roomUserNotifyType = tinyType;
                } else if (type == ChatProto.MessageType.ROOMNOTIFY_VALUE) {
                    roomNotifyType = tinyType;
                } else {
                    notifyType = tinyType;
                }
                // Every notice's content is read into the same Content shape, whatever its kind.
                // Keys absent from that JSON leave their fields at the defaults.
                readContent(JsonUtils.fromJson(tinyContent, Content.class));
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    private void readContent(Content content) {
        // A null Content leaves every content field as it was.
        if (content == null) {
            return;
        }
        // This uid comes from the notice's content and is separate from fromUid of the envelope.
        uid = content.uid;
        singer = content.singer;
        queueItem = content.queueItem;
        finishReason = content.finishReason;
        starlightFinishMsg = content.starlight;
        singerUidFinishMsg = content.singerUid;
        roomFinishCreatorGoldMsg = content.roomCreatorGold;
        singWayFinsihMsg = content.singWay;
        chorusUidFinishMsg = content.chorusUid;
        chorusSingerStarlightFinishMsg = content.chorusStarlight;
        giftChallengeItem = content.giftChallengeItem;
        turntableStatus = content.turntableStatus;
        turntableNotifyType = content.turntableNotifyType;
        // The JSON key users feeds roomNotifyUserList.
        roomNotifyUserList = content.users;
        // decoInfo is set only from a notice's content. A chat line leaves it null, since the chat
        // branch never calls readContent.
        decoInfo = content.decoInfo;
        roomProp = content.roomProp;
        sysExtra = content.sysExtra;
        msgType = content.msgType;
    }

    /**
     * The parts of a notice's JSON content that the rooms read.
     */
    private static class Content {
        /**
         * Fields without SerializedName are matched by their own names: uid, singer, starlight and
         * users.
         */
        long uid;
        /**
         * singer and queue_item are built straight from JSON, so only fields whose names match
         * JSON keys are filled. Singer.parseProto does not run, so userName is not derived.
         */
        Singer singer;
        @SerializedName("queue_item")
        QueueItem queueItem;
        @SerializedName("finish_reason")
        int finishReason;
        int starlight;
        @SerializedName("singer_uid")
        long singerUid;
        @SerializedName("room_creator_gold")
        int roomCreatorGold;
        @SerializedName("sing_way")
        int singWay;
        @SerializedName("chorus_uid")
        long chorusUid;
        @SerializedName("chorus_starlight")
        int chorusStarlight;
        @SerializedName("gift_challenge_item")
        GiftChallengeItem giftChallengeItem;
        @SerializedName("turntable_status")
        TurntableStatus turntableStatus;
        @SerializedName("turntable_notify_type")
        int turntableNotifyType;
        List<UserInfo> users;
        @SerializedName("deco_info")
        DecoInfo decoInfo;
        @SerializedName("room_prop")
        String roomProp;
        @SerializedName("sys_extra")
        String sysExtra;
        @SerializedName("msg_type")
        String msgType;
    }

    @Override
    public String toString() {
        // The content fields are left out of this string, which SMGatewayCommand logs after
        // parsing.
        return "RoomMessageCommand{roomType=" + roomType + ", roomId=" + roomId + ", type=" + type + ", fromUid=" + fromUid
                + ", fromNickName='" + fromNickName + "', chatContent='" + chatContent + "', tinyType=" + tinyType
                + ", tinyContent='" + tinyContent + "'}";
    }
}
