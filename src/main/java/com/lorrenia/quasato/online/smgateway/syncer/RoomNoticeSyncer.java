/*
 * Turns incremental room notice packets into typed beans and forwards each to a single
 * NoticeListener. parseData picks a bean class from the packet type string, and dispatchData uses
 * the same strings to cast that bean and call the matching listener method, so both switches must
 * list the same types with the same classes. A packet of an unknown type yields null and, in
 * IncrSyncer's packet loop, is never dispatched. With no listener set, every event is dropped.
 */
package com.lorrenia.quasato.online.smgateway.syncer;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncData;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomCommon;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomModeChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong;

public class RoomNoticeSyncer extends AbstractIncrSyncHandler {

    /**
     * Sole receiver of events; reset clears it, after which dispatches do nothing until
     * setListener is called again.
     */
    private NoticeListener listener;

    public RoomNoticeSyncer(long sessionId) {
        super(sessionId);
    }

    @Override
    public void reset() {
        super.reset();
        listener = null;
    }

    @Override
    protected IncrSyncData parseData(String type, byte[] data) throws InvalidProtocolBufferException {
        // Stays null for any type not listed below; a constructor that rejects the bytes throws
        // InvalidProtocolBufferException, which the caller logs before moving on to the next
        // packet.
        IncrSyncData result = null;
        switch (type) {
            case "send_gift":
                result = new IncrSyncRoomGift(data);
                break;
            case "send_prop":
                result = new IncrSyncRoomProp(data);
                break;
            case "common_msg":
                result = new IncrSyncRoomCommon(data);
                break;
            case "barrage":
                result = new IncrSyncRoomBarrage(data);
                break;
            case "room_seat_song":
                result = new IncrSyncRoomSeatSong(data);
                break;
            case "room_mode_change":
                result = new IncrSyncRoomModeChange(data);
                break;
            case "room_seat_change":
                result = new IncrSyncRoomSeatChange(data);
                break;
        }
        return result;
    }

    @Override
    protected final void dispatchData(String type, IncrSyncData data) {
        switch (type) {
            case "send_gift":
                dispatchGift((IncrSyncRoomGift) data);
                break;
            case "send_prop":
                dispatchProp((IncrSyncRoomProp) data);
                break;
            case "common_msg":
                dispatchCommon((IncrSyncRoomCommon) data);
                break;
            case "barrage":
                dispatchBarrage((IncrSyncRoomBarrage) data);
                break;
            case "room_seat_song":
                dispatchSeatSong((IncrSyncRoomSeatSong) data);
                break;
            case "room_mode_change":
                dispatchModeChange((IncrSyncRoomModeChange) data);
                break;
            case "room_seat_change":
                dispatchSeatChange((IncrSyncRoomSeatChange) data);
                break;
        }
    }

    @Override
    protected void onSyncComplete() {
        AppLogger.log("RoomNoticeIncrSyncer", "onSyncComplete");
    }

    private void dispatchGift(IncrSyncRoomGift response) {
        // A gift without playGift is only logged and never reaches the listener, even when one is
        // set.
        if (response.playGift != null) {
            if (listener != null) {
                listener.onGift(response);
            }
        } else {
            Logger2.log("receive gift local not found");
        }
    }

    private void dispatchProp(IncrSyncRoomProp response) {
        if (listener != null) {
            listener.onProp(response);
        }
    }

    private void dispatchSeatSong(IncrSyncRoomSeatSong response) {
        if (listener != null) {
            listener.onSeatSong(response);
        }
    }

    private void dispatchBarrage(IncrSyncRoomBarrage response) {
        if (listener != null) {
            listener.onBarrage(response);
        }
    }

    private void dispatchCommon(IncrSyncRoomCommon response) {
        if (listener != null) {
            // Only the type and content strings are passed on, not the bean itself.
            listener.onCommon(response.type, response.content);
        }
    }

    private void dispatchModeChange(IncrSyncRoomModeChange data) {
        if (listener != null) {
            listener.onModeChange(data);
        }
    }

    private void dispatchSeatChange(IncrSyncRoomSeatChange data) {
        if (listener != null) {
            listener.onSeatChange(data);
        }
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getSourceName() {
        // Passed to the requester as the source name of each incremental request for notices.
        return "notice_source";
    }

    /**
     * One callback per packet type handled in dispatchData; common_msg arrives as plain type and
     * content strings.
     */
    public interface NoticeListener {
        void onGift(IncrSyncRoomGift data);

        void onProp(IncrSyncRoomProp data);

        void onBarrage(IncrSyncRoomBarrage data);

        void onCommon(String type, String content);

        void onModeChange(IncrSyncRoomModeChange data);

        void onSeatChange(IncrSyncRoomSeatChange data);

        void onSeatSong(IncrSyncRoomSeatSong data);
    }
}
