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
}
