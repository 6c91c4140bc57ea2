package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoAVEngineCallback;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Zego live-room SDK's room (the SDK and its native engine are not served by any
 * registry). It keeps what the app sets (user, capture and play volumes, view modes, publish
 * targets) and the state of this user's room, stream and played streams, and answers the callbacks
 * as the SDK would for this one user: init, log-in (with no other streams in the room), publishing
 * and playing succeed; a stream that is played and not in the room reports failure. Nothing is
 * captured, sent, received or shown.
 */
public class ZegoLiveRoom {
    private static String userID;
    private static String userName;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoRoomCallback roomCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback2 playerCallback;
    private boolean initialized;
    private String roomID;
    private String publishingStream;
    private final Set<String> playing = new LinkedHashSet<>();
    private final Map<String, Integer> playVolumes = new HashMap<>();
    private final Set<String> publishTargets = new LinkedHashSet<>();
    private int captureVolume = 100;

    public static String version() {
        return "stand-in";
    }

    public static void setTestEnv(boolean testEnv) {
    }

    public static void setConfig(String config) {
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void requireHardwareEncoder(boolean required) {
    }

    public static boolean setUser(String id, String name) {
        userID = id;
        userName = name;
        return true;
    }

    public boolean initSDK(long appID, byte[] signature, IZegoInitSDKCompletionCallback callback) {
        initialized = true;
        post(() -> callback.onInitSDK(0));
        return true;
    }

    public boolean unInitSDK() {
        initialized = false;
        roomID = null;
        publishingStream = null;
        playing.clear();
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback2 callback) {
        playerCallback = callback;
    }

    public void setZegoAVEngineCallback(IZegoAVEngineCallback callback) {
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
    }

    /** Logs in; the room holds no stream of another user here. False before initSDK. */
    public boolean loginRoom(String roomID, int role, IZegoLoginCompletionCallback callback) {
        if (!initialized) {
            return false;
        }
        this.roomID = roomID;
        post(() -> callback.onLoginCompletion(0, new ZegoStreamInfo[0]));
        return true;
    }

    public boolean logoutRoom() {
        roomID = null;
        publishingStream = null;
        playing.clear();
        return true;
    }

    /** Publishes this user's stream in the room; onPublishStateUpdate(0) follows. */
    public boolean startPublishing(String streamID, String title, int flag, String extraInfo) {
        if (roomID == null) {
            return false;
        }
        publishingStream = streamID;
        post(() -> {
            if (publisherCallback != null) {
                publisherCallback.onPublishStateUpdate(0, streamID, new HashMap<>());
            }
        });
        return true;
    }

    public boolean stopPublishing() {
        boolean was = publishingStream != null;
        publishingStream = null;
        return was;
    }

    /** Plays a stream of the room: only this user's own stream exists here, so any other fails. */
    public boolean startPlayingStream(String streamID, View view) {
        if (roomID == null) {
            return false;
        }
        playing.add(streamID);
        int state = streamID != null && streamID.equals(publishingStream) ? 0 : 1;
        post(() -> {
            if (playerCallback != null) {
                playerCallback.onPlayStateUpdate(state, streamID);
            }
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        return playing.remove(streamID);
    }

    public boolean updatePlayView(String streamID, View view) {
        return playing.contains(streamID);
    }

    public boolean setViewMode(int mode, String streamID) {
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        playVolumes.put(streamID, volume);
        return true;
    }

    public boolean setCaptureVolume(int volume) {
        captureVolume = volume;
        return true;
    }

    public void enableTrafficControl(int properties, boolean enable) {
    }

    public void setMinVideoBitrateForTrafficControl(int bitrate, int mode) {
    }

    public boolean enableAECWhenHeadsetDetected(boolean enable) {
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        return true;
    }

    public boolean enableLoopback(boolean enable) {
        return true;
    }

    public boolean addPublishTarget(String url, String streamID, IZegoUpdatePublishTargetCallback callback) {
        publishTargets.add(url);
        post(() -> callback.onUpdatePublishTargetState(0, streamID));
        return true;
    }

    public boolean deletePublishTarget(String url, String streamID, IZegoUpdatePublishTargetCallback callback) {
        publishTargets.remove(url);
        post(() -> callback.onUpdatePublishTargetState(0, streamID));
        return true;
    }

    /** There are no other users here to receive it; it is sent to nobody, successfully. */
    public boolean sendCustomCommand(ZegoUser[] users, String content, IZegoCustomCommandCallback callback) {
        if (roomID == null) {
            return false;
        }
        String room = roomID;
        post(() -> callback.onSendCustomCommand(0, room));
        return true;
    }

    private void post(Runnable report) {
        handler.post(report);
    }
}
