package com.lorrenia.livelib.room.sdk;

public interface LiveStreamCallback {

    public interface InfoCallback {
        void onInfo(String key, String value, String extra);
    }

    void onBufferUpdate(long buffered, long total);

    void onCode(int code);

    void onDestroyed();

    void onError(int errorCode);

    void onEvent(int event, long value, String message);

    void onInfo(String key, String value, String extra);

    void onMessage(int code, String message);

    void onPaused();

    void onProgress(long position, long duration);

    void onReconnect(int attempt);

    void onResult(int code, boolean success, String message);

    void onResumed();

    void onSongChanged(Long id, String name, boolean flag, int index);

    void onStarted();

    void onStatus(int status, int extra);

    void onStopped();

    // The Zego publisher's room events (PK, the co-hosts' windows, the engine).

    /** A PK began between the host and the peer. */
    void onPkStarted(long hostUid, long peerUid);

    void onPkStopped();

    /** The PK's two users, left then right. */
    void onPkLayoutChanged(long leftUid, long rightUid);

    void onWindowAdded(int slot, boolean video, String uid);

    void onWindowRemoved(int slot, String uid);

    /** The layout for this many co-hosts (VideoLayout.normalizeMode). */
    void onLayoutModeChanged(int mode);

    /** The stream info is being sent to the room; onInfo follows with it. */
    void onStreamInfoUpdating();

    void onPlayFailed(int errorCode, long uid, String where);

    void onFirstFrame(long timeMs, String uid, boolean video, int slot);

    /** The engine stopped without the live being ended. */
    void onEngineStopped();

    void onAudioMixingStateChanged(int state);
}
