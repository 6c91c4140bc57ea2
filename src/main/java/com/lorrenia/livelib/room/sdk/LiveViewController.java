package com.lorrenia.livelib.room.sdk;

import android.view.ViewGroup;

public interface LiveViewController {
    void attachView(ViewGroup viewGroup);

    long getPosition();

    void joinRoom(String roomId, String url);

    void mute();

    void pause();

    void release();

    void reset();

    void resume();

    void setRoomId(String roomId);

    void setRoomListener(LiveRoomListener listener);

    void start();
}
