package com.lorrenia.livelib.room.sdk;

import android.opengl.EGLContext;

import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.quasato.live.video.PreviewScheduler;

public interface LiveVideoCallback {
    void onAudioFrame(byte[] data, int length, long ms);

    void onEncodedFrame(byte[] data, int width, int height, long ms, long pts);

    void onRawData(byte[] data);

    void onVideoFrameGl(int textureId, int width, int height, EGLContext eglContext);

    StreamStats getInputBuffer();

    StreamStats getOutputBuffer();

    String getPushUrl();

    String getStreamUrl();

    boolean isRecording();

    void release();

    void setEffectListener(PreviewScheduler previewScheduler);

    void setMuted(boolean muted);

    void setVideoSink(StreamCallback streamCallback);

    void startRecording();

    void stopRecording();
}
