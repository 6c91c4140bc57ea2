package com.lorrenia.quasato.controller;

import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.IPlayEndCallback;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;

/**
 * A live stream's audio on the audio engine (SMAudioServer): the microphone captured for the
 * stream, and the host's accompaniment played under it from a file, paused, resumed, stopped, its
 * position, volume and effect; the engine tells when the accompaniment reaches its end.
 */
public class AudioEngineController extends StreamController {
    private final SMAudioServer server = new SMAudioServer();

    @Override
    public int startLive(int sampleRate, int latency, int channels, int bitrate, boolean enableRecord, SystemAudioInfo info) {
        server.init(sampleRate > 0 ? sampleRate : info.getSampleRate(), info.getBufferSize(), Math.max(latency, 0), channels);
        try {
            server.setRecordingEnabled(enableRecord);
            server.changeState(AudioServer.AudioCommand.START);
        } catch (SMAudioException e) {
            return e.getErrorCode();
        }
        return super.startLive(sampleRate, latency, channels, bitrate, enableRecord, info);
    }

    /** Plays [path] under the microphone from its start; false when the engine doesn't run. */
    public boolean playAccompany(String path, IPlayEndCallback onEnd) {
        try {
            server.setAccompanySource(SMSourceParam.build().setPath(path));
            server.setPlayEndCallback(onEnd);
            server.seek(0, -1);
            return started;
        } catch (SMAudioException e) {
            return false;
        }
    }

    public void pauseAccompany() {
        changeState(AudioServer.AudioCommand.PAUSE);
    }

    public void resumeAccompany() {
        changeState(AudioServer.AudioCommand.RESUME);
    }

    /** The accompaniment's position (ms). */
    public long getAccompanyPosition() {
        return server.getCurrentPosition();
    }

    public void setAccompanyVolume(int voiceVolume, int accompanyVolume) {
        try {
            server.setRecorderVolume(voiceVolume);
            server.setAccompanyVolume(accompanyVolume);
        } catch (SMAudioException ignored) {
        }
    }

    public void setAudioEffect(AudioEffectType type, AEParam param) {
        try {
            server.setAudioEffect(type, param);
        } catch (SMAudioException ignored) {
        }
    }

    public void setMicrophoneMuted(boolean muted) {
        try {
            server.setInputMuted(muted);
        } catch (SMAudioException ignored) {
        }
    }

    @Override
    public void stop() {
        if (started) {
            changeState(AudioServer.AudioCommand.STOP);
        }
        super.stop();
    }

    @Override
    public void release() {
        super.release();
        server.release();
    }

    private void changeState(AudioServer.AudioCommand command) {
        try {
            server.changeState(command);
        } catch (SMAudioException ignored) {
            // the state does not allow it (not started, or already paused): nothing changes
        }
    }
}
