package com.zego.zegomultiroom;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegomultiroom.callback.IZegoLoginMultiRoomCallback;
import com.zego.zegomultiroom.callback.IZegoMultiRoomCallback;

/**
 * Stand-in for the Zego multi-room SDK (not served by any registry): a second room that the host
 * joins beside his own, a PK peer's. It keeps the room joined; log-in succeeds with no streams in
 * the room, log-out leaves it. Nothing is received.
 */
public class ZegoMultiRoom {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoMultiRoomCallback callback;
    private String roomID;

    public void setZegoMultiRoomCallback(IZegoMultiRoomCallback callback) {
        this.callback = callback;
    }

    public boolean loginMultiRoom(String roomID, String roomName, int role, IZegoLoginMultiRoomCallback loginCallback) {
        this.roomID = roomID;
        if (loginCallback != null) {
            handler.post(() -> loginCallback.onLoginMultiRoom(0, new ZegoStreamInfo[0]));
        }
        return true;
    }

    public boolean logoutMultiRoom() {
        boolean joined = roomID != null;
        roomID = null;
        return joined;
    }
}
