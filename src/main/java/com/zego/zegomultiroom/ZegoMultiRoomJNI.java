/*
 * Connects Java code to the native multi-room engine in two directions. Outgoing requests are
 * static native methods, several returning an int or boolean straight from native code: login and
 * logout, configuration, room, big-room and reliable messages, custom commands and relay. Incoming
 * events arrive as calls on the public static on* methods. Each of these reads the shared callback
 * slot once and forwards to it, or drops the event when the slot is empty. The slot must therefore
 * be filled through setZegoMultiRoomCallback before logging in, or early events such as the login
 * result are lost.
 */
package com.zego.zegomultiroom;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessageInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

/**
 * Holds no instance state, since every member is static; the one shared piece of state is the
 * callback slot. Package-private visibility keeps the raw native calls and the callback
 * registration inside this package.
 */
final class ZegoMultiRoomJNI {

    /**
     * The single receiver of all native events. It is volatile, so a listener set on one thread is
     * seen by whichever thread later runs a forwarder, without any locking. Null is the starting
     * value and means events are discarded.
     */
    private static volatile IJniZegoMultiRoomCallback sJNIZegoMultiRoomCallback = null;

    /**
     * The package-internal listener that the forwarders call, matching them one to one by name.
     * Three of its methods take no seq: the login, stream update and stream extra-info forwarders
     * receive a seq from native code and leave it out when forwarding.
     */
    interface IJniZegoMultiRoomCallback {
        void onLoginMultiRoom(int stateCode, String roomId, ZegoStreamInfo[] streamList);

        void onKickOutMultiRoom(int reason, String roomId, String customReason);

        void onMultiRoomDisconnect(int errorCode, String roomId);

        void onMultiRoomReconnect(int errorCode, String roomId);

        void onMultiRoomTempBroken(int errorCode, String roomId);

        void onMultiRoomStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId);

        void onMultiRoomStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomId);

        void onSendMultiRoomMessage(int seq, String messageContent, int result, long messageID);

        void onRecvMultiRoomMessage(String roomId, ZegoRoomMessage[] messages);

        void onSendMultiRoomBigRoomMessage(int seq, String msgContent, int result, String messageID);

        void onRecvMultiRoomBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages);

        void onRecvMultiRoomReliableMessage(String roomId, ZegoReliableMessage message);

        void onSendMultiRoomReliableMessage(int seq, int errorCode, String roomId, String category, long messageId);

        void onGetMultiRoomReliableMessage(int seq, int errorCode, String roomId, ZegoReliableMessage[] messages);

        void onUpdateMultiRoomReliableMessageInfo(String roomId, ZegoReliableMessageInfo[] messageInfos);

        void onSendMultiRoomCustomCommand(int errorCode, int requestId, String roomId);

        void onRecvMultiRoomCustomCommand(String roomID, String from, String command, String seq);

        void onMultiRoomRelay(int stateCode, String relayInfo, int relayStreamType, String roomId);

        /**
         * The one event here with no room id; the user states and the roomListType integer are
         * passed through unchanged.
         */
        void onMultiRoomUserUpdate(ZegoUserState[] userlist, int roomListType);

        void onMultiRoomUpdateOnlineCount(String roomId, int totalCount);
    }

    /**
     * There is one slot, so a later call replaces the earlier listener, and passing null turns
     * every forwarder into a no-op. No synchronization is needed beyond the volatile write.
     */
    static void setZegoMultiRoomCallback(IJniZegoMultiRoomCallback callback) {
        sJNIZegoMultiRoomCallback = callback;
    }

    //set max user count
    public static native void setMultiRoomMaxUserCount(int maxUserCount);

    //login room
    public static native boolean loginMultiRoom(String roomID, int roomRole, String extraInfo);

    //logout room
    public static native boolean logoutMultiRoom();

    //set config
    public static native void setMultiRoomConfig(boolean enableSocketCache, boolean enableReliableMessage);

    //set custom token
    public static native void setMultiRoomCustomToken(String token);

    //print log
    public static native void logPrint(String log);

    //multi room send message
    public static native int sendMultiRoomMessage(int messageType, int messagePriority, String content);

    //multi room send big room message
    public static native int sendMultiRoomBigRoomMessage(int messageType, int messagePriority, String xml);

    //multi room send reliable message
    public static native int sendMultiRoomReliableMessage(String message, String messageCategory, long messageID);

    //multi room get reliable message
    public static native int getMultiRoomReliableMessage(String[] roomIDList);

    //multi room send custom command
    public static native int sendMultiRoomCustomCommand(ZegoUser[] userlist, long seq, String command);

    //multi room relay
    public static native int relayMultiRoom(int destRoomNum, String jsonRelayList);

    // ------------------------------ callBacks  ------------------------------

    public static void onLoginMultiRoom(int stateCode, String roomId, ZegoStreamInfo[] streamList, long seq) {
        // Copying the volatile field into a local before the null check makes the check and the
        // call see the same object. If setZegoMultiRoomCallback(null) runs in between, the call
        // still goes to the earlier non-null listener instead of throwing NullPointerException.
        // The other forwarders repeat this pattern, so a replaced listener may still receive one
        // event already in flight.
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onLoginMultiRoom(stateCode, roomId, streamList);
        }
    }

    public static void onKickOutMultiRoom(int reason, String roomId, String customReason) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onKickOutMultiRoom(reason, roomId, customReason);
        }
    }

    public static void onMultiRoomDisconnect(int errorCode, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomDisconnect(errorCode, roomId);
        }
    }

    public static void onMultiRoomReconnect(int errorCode, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomReconnect(errorCode, roomId);
        }
    }

    public static void onMultiRoomTempBroken(int errorCode, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomTempBroken(errorCode, roomId);
        }
    }

    /**
     * The seq argument from native code is not forwarded. The listener sees only type, stream list
     * and room id, with room id moving up from fourth to third position.
     */
    public static void onMultiRoomStreamUpdated(int type, ZegoStreamInfo[] streamList, long seq, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomStreamUpdated(type, streamList, roomId);
        }
    }

    /**
     * As with stream updates, seq is accepted to match the native call and then dropped.
     */
    public static void onMultiRoomStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, long seq, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomStreamExtraInfoUpdated(streamList, roomId);
        }
    }

    public static void onSendMultiRoomMessage(int errorCode, String roomId, int messageId, long roomSeq) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onSendMultiRoomMessage(errorCode, roomId, messageId, roomSeq);
        }
    }

    public static void onRecvMultiRoomMessage(String roomId, ZegoRoomMessage[] messages) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onRecvMultiRoomMessage(roomId, messages);
        }
    }

    public static void onSendMultiRoomBigRoomMessage(int errorCode, String roomId, int messageId, String roomSeq) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onSendMultiRoomBigRoomMessage(errorCode, roomId, messageId, roomSeq);
        }
    }

    public static void onRecvMultiRoomBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onRecvMultiRoomBigRoomMessage(roomId, messages);
        }
    }

    /**
     * Unlike the other receive events, this one carries a single message rather than an array, and
     * it is passed on as is, null included.
     */
    public static void onRecvMultiRoomReliableMessage(String roomId, ZegoReliableMessage message) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onRecvMultiRoomReliableMessage(roomId, message);
        }
    }

    public static void onSendMultiRoomReliableMessage(int seq, int errorCode, String roomId, String category, long messageId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onSendMultiRoomReliableMessage(seq, errorCode, roomId, category, messageId);
        }
    }

    public static void onGetMultiRoomReliableMessage(int seq, int errorCode, String roomId, ZegoReliableMessage[] messages) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onGetMultiRoomReliableMessage(seq, errorCode, roomId, messages);
        }
    }

    public static void onUpdateMultiRoomReliableMessageInfo(String roomId, ZegoReliableMessageInfo[] messageInfos) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onUpdateMultiRoomReliableMessageInfo(roomId, messageInfos);
        }
    }

    /**
     * Arguments are forwarded by position, so the value native code passes as seq reaches the
     * listener in its requestId parameter.
     */
    public static void onSendMultiRoomCustomCommand(int errorCode, int seq, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onSendMultiRoomCustomCommand(errorCode, seq, roomId);
        }
    }

    public static void onRecvMultiRoomCustomCommand(String roomId, String from, String command, String seq) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onRecvMultiRoomCustomCommand(roomId, from, command, seq);
        }
    }

    public static void onMultiRoomRelay(int stateCode, String relayInfo, int relayStreamType, String roomId) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomRelay(stateCode, relayInfo, relayStreamType, roomId);
        }
    }

    public static void onMultiRoomUserUpdate(ZegoUserState[] userlist, int roomListType) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomUserUpdate(userlist, roomListType);
        }
    }

    public static void onMultiRoomUpdateOnlineCount(String roomId, int totalCount) {
        IJniZegoMultiRoomCallback callback = sJNIZegoMultiRoomCallback;
        if (callback != null) {
            callback.onMultiRoomUpdateOnlineCount(roomId, totalCount);
        }
    }
}
