package com.zego.zegoavkit2;

import android.graphics.Bitmap;

/** Stand-in for the Zego AV kit's callback of this name: events of the media player of the given index. */
public interface IZegoMediaPlayerWithIndexCallback {
    void onPlayStart(int playerIndex);

    void onPlayPause(int playerIndex);

    void onPlayResume(int playerIndex);

    void onPlayStop(int playerIndex);

    void onPlayEnd(int playerIndex);

    void onPlayError(int errorCode, int playerIndex);

    void onBufferBegin(int playerIndex);

    void onBufferEnd(int playerIndex);

    void onVideoBegin(int playerIndex);

    void onAudioBegin(int playerIndex);

    void onLoadComplete(int playerIndex);

    void onSeekComplete(int code, long millisecond, int playerIndex);

    void onProcessInterval(long timestamp, int playerIndex);

    void onSnapshot(Bitmap image, int playerIndex);
}
