package com.lorrenia.livelib.room.sdk;

import android.opengl.EGLContext;

import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AEParam;

import java.util.Arrays;
import java.util.List;

public interface LiveStreamEngine {
    List<String> BLANK_SLOTS = Arrays.asList(new String[]{"", "", "", ""});

    void close();

    void flush();

    int getBufferedFrames();

    int getBitrate();

    void setBitrate(long bitrate);

    void setTag(long tag, String ext);

    void setSessionInfo(String sessionId, long roomId);

    void setLiveInfo(String url, long timestamp);

    void setRoomInfo(long roomId, String title);

    void setUserInfo(String userId, long status);

    void setAudioFlags(long flags, boolean muted, boolean mirror);

    int getDroppedFrames();

    int getErrorCode();

    int getFps();

    int getVideoWidth();

    long getUptime();

    boolean isConnected();

    boolean isRunning();

    StreamStats getPushStats();

    StreamStats getPullStats();

    void pauseAudio();

    void resumeAudio();

    void startPreview();

    void stopPreview();

    int startPublish(String url, String streamId, boolean publishAudio, boolean publishVideo, int minFps, int maxFps);

    void setCameraOn(boolean on);

    void setSpeakerOn(boolean on);

    void setFrontCamera(boolean front);

    void setEffect(AudioEffectType type, AEParam param);

    void setVideoFrame(int width, int height, int format, EGLContext eglContext);

    void sendPcm(byte[] data, int length, long ms);

    void sendSei(byte[] data);

    void sendVideo(byte[] data, int width, int height, long ms, long pts);

    void sendAudio(byte[] data);

    int getFlag(int flag);

    String getRoomId();

    String getServerUrl();

    String getStreamId();

    int getStatus(int status);

    void setCallback(LiveStreamCallback callback);

    int resolveKey(String key);

    int getIntOption(int preset);

    int getLevel(int level);

    void reset();

    void setMicMuted(boolean muted);
}
