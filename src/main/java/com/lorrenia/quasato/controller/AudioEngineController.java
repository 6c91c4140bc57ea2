/*
 * Runs the audio engine for a live stream. startLive sets up and starts the engine before the base
 * class starts; if the engine fails, it returns the engine's error code and the base is never
 * started. stop sends STOP only when the stream had started, and release frees the base before the
 * engine.
 */
package com.lorrenia.quasato.controller;

import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;

/**
 * A live stream's audio on the audio engine (SMAudioServer): the microphone captured for the
 * stream while it runs.
 */
public class AudioEngineController extends StreamController {
    private final SMAudioServer server = new SMAudioServer();

    @Override
    public int startLive(int sampleRate, int latency, int channels, int bitrate, boolean enableRecord, SystemAudioInfo info) {
        // A sample rate of 0 or less falls back to the device's rate, and a negative latency
        // becomes 0 (for example, -5 becomes 0).
        server.init(sampleRate > 0 ? sampleRate : info.getSampleRate(), info.getBufferSize(), Math.max(latency, 0), channels);
        try {
            server.setRecordingEnabled(enableRecord);
            server.changeState(AudioServer.AudioCommand.START);
        } catch (SMAudioException e) {
            // The base startLive is skipped, so the base stream stays unstarted.
            return e.getErrorCode();
        }
        return super.startLive(sampleRate, latency, channels, bitrate, enableRecord, info);
    }

    @Override
    public void stop() {
        // started is the base class's flag.
        if (started) {
            try {
                // A STOP that fails is ignored, so the base stop still runs.
                server.changeState(AudioServer.AudioCommand.STOP);
            } catch (SMAudioException ignored) {
                // already stopped
            }
        }
        super.stop();
    }

    @Override
    public void release() {
        super.release();
        server.release();
    }
}
