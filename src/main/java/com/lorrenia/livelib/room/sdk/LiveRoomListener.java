package com.lorrenia.livelib.room.sdk;

public interface LiveRoomListener {
    void onClosed();

    void onConnectResult(boolean success, long roomId, String message);

    void onHeartbeat();

    void onKicked();

    void onReconnecting();

    void onRoomJoined(String roomId, long userId, long timestamp, String extra, long payload);

    void onRoomLeft(String roomId, long userId, long timestamp, String extra, long payload);

    void onRoomUpdated(String roomId, long userId, long timestamp, String extra, long payload);
}
