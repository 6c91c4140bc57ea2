/*
 * Models one seat of a multi-user chat room as a mutable value object. parseProto turns the
 * gateway's SeatInfo proto into a SeatItem, copy and clone duplicate items, and id2Index maps a
 * seat id onto a zero-based slot. Nested classes and int constants name the seat states, join
 * types, change types and seat ids, and the predicates test seatStatus, userId and isSpeaking
 * against them.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.framework.smgateway.proto.SeatProto;

public class SeatItem implements Cloneable {
    /**
     * 座位状态枚举，座位状态只能是正常、禁麦和封禁三者之一
     */
    public static class SEATSTATE {
        /** 正常 */
        public static final int NORMAL = 0;
        /** 禁麦 */
        public static final int MUTE = 1;
        /** 被封禁 */
        public static final int BAN = 2;
    }

    public static class JOINTYPE {
        /** 申请上麦 */
        public static final int JOIN = 0;
        /** 接受上麦 */
        public static final int ACCEPT = 1;
    }

    /**
     * 座位上麦状态
     */
    public static final int NOT_ON_SPEAKING = 0;
    public static final int ON_SPEAKING = 1;

    /**
     * 座位ID枚举
     */
    public static final int SEAT_ID_HOST = 100;
    public static final int SEAT_ID_NUM_1 = 101;
    public static final int SEAT_ID_NUM_2 = 102;
    public static final int SEAT_ID_NUM_3 = 103;
    public static final int SEAT_ID_NUM_4 = 104;

    public static final int SEAT_ID_NUM_5 = 201;
    public static final int SEAT_ID_NUM_6 = 202;
    public static final int SEAT_ID_NUM_7 = 203;
    public static final int SEAT_ID_NUM_8 = 204;

    /**默认或者非法的座位id**/
    public static final int INVALID_ID = -100;


    public static final int SEND_ALL_SEAT = -10;

    public int seatId = 0;
    public int seatStatus = 0;
    public long userId = 0;
    public long starLight = 0;

    public @SerializedName("userName") String userName = "";

    public int isSpeaking = 0;         //是否正在上麦?0:不是，1：正在
    public boolean onlyUpdateSpeakAnim = false;
    /**
     * Maps a seat id to a slot: the hundreds digit picks a row of four and the units digit picks
     * the place within it. For example, 100 gives 0, -100 gives -1, 103 gives (1-1)*4+3 = 3, and
     * 202 gives (2-1)*4+2 = 6, so the listed seat ids fill slots 0 to 8.
     */
    public static int id2Index(int id) {
        if (id == SEAT_ID_HOST) {
            return 0;
        }else if(id == INVALID_ID){
            return -1;
        }
        // Any id not matched above goes through this arithmetic too. For example, -10 yields
        // (0-1)*4+0 = -4.
        int postion = ((id / 100) - 1) * 4;
        int posInSeat = id % 10;
        return posInSeat + postion;
    }

    /**
     * 申请或接受上麦变更类型枚举
     */
    public static class CHANGETYPE {
        /**无变化，用于初始化或变化不关心情况*/
        public static final int NONE = 0;
        /** 申请上麦 */
        public static final int JOIN_SEAT = 1;
        /** 下麦 */
        public static final int QUIT_SEAT = 2;
        /** 切麦 */
        public static final int CHANGE_SEAT = 3;
        /** 拉取队列中的人上麦 */
        public static final int PULL_SEAT = 4;
        /** 修改座位状态 */
        public static final int MODIFY_SEAT = 5;
        /** 清除座位下麦 */
        public static final int CLEAN_SEAT_USER = 6;
    }

    public SeatItem() {
    }

    public SeatItem(int seatId, long userId) {
        this.seatId = seatId;
        this.userId = userId;
    }

    public SeatItem(int seatId, long userId, long starLight) {
        this.seatId = seatId;
        this.userId = userId;
        this.starLight = starLight;
    }

    /**
     * Overwrites all seven instance fields from item, including isSpeaking and
     * onlyUpdateSpeakAnim, which parseProto never sets. userName afterwards refers to the same
     * String object.
     */
    public void copy(SeatItem item) {
        this.onlyUpdateSpeakAnim = item.onlyUpdateSpeakAnim;
        this.starLight = item.starLight;
        this.userId = item.userId;
        this.isSpeaking = item.isSpeaking;
        this.seatId = item.seatId;
        this.seatStatus = item.seatStatus;
        this.userName = item.userName;
    }

    /**
     * Proto fields that are not set come through as protobuf defaults. isSpeaking and
     * onlyUpdateSpeakAnim keep their initial 0 and false.
     */
    public static SeatItem parseProto(SeatProto.SeatInfo proto) {
        SeatItem seatItem = new SeatItem();
        seatItem.seatId = proto.getSeatId();
        seatItem.seatStatus = proto.getSeatStatus();
        seatItem.userId = proto.getUserId();
        seatItem.starLight = proto.getStarLight();
        seatItem.userName = proto.getUserName();
        return seatItem;
    }

    @Override
    public SeatItem clone() {
        // Object.clone makes a field-by-field copy, and every field is a primitive or a String. If
        // cloning were refused, the catch would print the trace and null would be returned.
        SeatItem emptyInfo = null;
        try {
            emptyInfo = (SeatItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return emptyInfo;
    }

    @Override
    public String toString() {
        return "SeatItem{" +
                "seatId=" + seatId +
                ", seatStatus=" + seatStatus +
                ", userId=" + userId +
                ", starLight=" + starLight +
                ", userName=" + userName +
                '}';
    }

    public boolean isOnSpeaking(){
        return this.isSpeaking == ON_SPEAKING;
    }

    /**
     * 为空，证明座位仍然未被占用
     */
    public boolean isEmpty() {
        // A seat counts as empty only when it is NORMAL and has no user. A MUTE seat (status 1)
        // with userId 0 is not empty, and neither is a NORMAL seat with userId 42.
        return this.seatStatus == SEATSTATE.NORMAL && this.userId == 0;
    }

    /**
     * 判断是否该座位被封禁
     */
    public boolean isBan() {
        return this.seatStatus == SEATSTATE.BAN;
    }
}
