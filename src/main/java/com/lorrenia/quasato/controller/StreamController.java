package com.lorrenia.quasato.controller;

import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.engine.IAudioEngine;

/**
 * A live stream's audio side: the microphone captured, encoded and
 * handed to the stream's publisher through the audio data callback. It keeps what the live room
 * sets on it (the stream's channel type and scenario, whether the stream is ready and connected,
 * video, ear-back and headset); the engine that does the work is {@link AudioEngineController}.
 */
public class StreamController {
    protected IAudioEngine.AudioDataCallback audioDataCallback;
    protected boolean ready;
    protected boolean connected;
    protected int audioChannelType;
    protected int liveScenario;
    protected boolean videoEnabled = true;
    protected boolean earBackEnabled;
    protected boolean headsetPlugged;
    protected boolean started;

    public void setAudioDataCallback(IAudioEngine.AudioDataCallback callback) {
        audioDataCallback = callback;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** The stream's engine that the audio goes to (3 TTT, 4 zorro, 6 zego, 7 zego hybrid). */
    public void setAudioChannelType(int type) {
        audioChannelType = type;
    }

    public void setLiveScenario(int scenario) {
        liveScenario = scenario;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /** Whether the singer hears the own voice back. */
    public void setCameraEnabled(boolean earBack) {
        earBackEnabled = earBack;
    }

    /** Whether a headset is plugged in. */
    public void setCameraMuted(boolean headset) {
        headsetPlugged = headset;
    }

    /**
     * Starts capturing at [sampleRate] (the device's rate when not positive) with [channels] and
     * [bitrate]; the microphone records only when [enableRecord]. 0 when it runs.
     */
    public int startLive(int sampleRate, int latency, int channels, int bitrate, boolean enableRecord, SystemAudioInfo info) {
        started = true;
        return 0;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
        audioDataCallback = null;
    }
}
