package com.lorrenia.quasato.controller;

import android.content.Context;

import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.engine.IAudioEngine;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;

import java.util.ArrayList;

/**
 * A room song sung on the audio engine (SMAudioServer): the song's accompaniment played from a
 * start position up to the end of its range, the singer's voice recorded over it with the chosen
 * volumes, effect and mutes. Role 1 leads (solo, or a duet's starter), 2 is a duet's joiner; mode 2
 * also hands the engine's encoded audio on for the room's stream.
 */
public class SingController {

    /** Told when the song stops by itself or fails. */
    public interface Callback {
        void onSingStopped();

        void onPlayError(String message);
    }

    /** Volume types: 1 the music, 2 the voice, 3 the guide vocal. */
    private static final int VOLUME_MUSIC = 1;
    private static final int VOLUME_VOICE = 2;

    private final RecordSession session;
    private final int role;
    private final int mode;
    private final SMAudioServer server = new SMAudioServer();
    private Callback callback;
    private IAudioEngine.AudioDataCallback audioDataCallback;
    private long startPosition;
    private long rangeEnd;
    private boolean started;

    public SingController(RecordSession session, int role, int mode) {
        this.session = session;
        this.role = role;
        this.mode = mode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAudioDataCallback(IAudioEngine.AudioDataCallback callback) {
        this.audioDataCallback = mode == 2 ? callback : null;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    /** Sets the engine up for the song's files (the accompaniment, the guide vocal) and the device. */
    public void prepare(Context context, String recordDir, boolean encrypted, String instrumentalPath,
                        String decodedInstrumentalPath, String resampledInstrumentalPath, String vocalPath,
                        String decodedVocalPath, String resampledVocalPath, int latency, long defaultLatency,
                        SystemAudioInfo audioInfo) {
        session.setInstrumentalPaths(recordDir, encrypted, instrumentalPath, decodedInstrumentalPath,
                resampledInstrumentalPath, vocalPath, decodedVocalPath, resampledVocalPath);
        server.init(audioInfo.getSampleRate(), audioInfo.getBufferSize(), latency, role);
    }

    public void setKeyChanges(ArrayList<SMKeyChange> keyChanges) {
        try {
            server.setKeyChanges(keyChanges);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    /** The part of the song to sing (ms), and the output's latency (ms). */
    public void setPlayRange(long start, long end, int latency) {
        session.setStartEnd(start, end);
        rangeEnd = end;
        try {
            server.setAdjustLatency(latency);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void setVocalMuted(boolean muted) {
        try {
            server.setInputMuted(muted);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void setMusicMuted(boolean muted) {
        try {
            server.setMuted(muted);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void start(long start, int voiceVolume, int musicVolume, int guideVolume, AudioEffectType effectType) {
        try {
            server.setRecorderVolume(voiceVolume);
            server.setPlayerVolume(musicVolume);
            server.setAudioVolume(guideVolume);
            server.setAudioEffect(effectType, null);
            server.changeState(AudioServer.AudioCommand.START);
            server.seek(startPosition + start, rangeEnd);
            started = true;
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    /** The song's position (ms). */
    public long getCurrentPosition() {
        return server.getCurrentPosition();
    }

    public void setAudioEffect(AudioEffectType effectType, AEParam param) {
        try {
            server.setAudioEffect(effectType, param);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void setVolume(int volumeType, int volume) {
        try {
            if (volumeType == VOLUME_MUSIC) {
                server.setPlayerVolume(volume);
            } else if (volumeType == VOLUME_VOICE) {
                server.setRecorderVolume(volume);
            } else {
                server.setAudioVolume(volume);
            }
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            server.changeState(AudioServer.AudioCommand.STOP);
        } catch (SMAudioException e) {
            onError(e);
        }
    }

    public void release() {
        server.release();
        callback = null;
        audioDataCallback = null;
    }

    private void onError(Exception e) {
        if (callback != null) {
            callback.onPlayError(e.getMessage());
        }
    }
}
