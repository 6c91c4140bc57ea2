/*
 * Wraps the inherited engine for recording, playback and mixing servers. Each public method
 * forwards its arguments to one engine call and hands back the engine's result, or its
 * SMAudioException, unchanged. The class keeps no state of its own, so any required order of calls
 * is the engine's. Only loadAudioInfoList makes more than one engine call, and the two post
 * methods go through submitTask instead of the engine.
 */
package com.lorrenia.quasato.audio.server;

import com.lorrenia.quasato.audio.NoteEvent;
import com.lorrenia.quasato.audio.SMKeyChange;
import com.lorrenia.quasato.audio.SMMidiNote;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.FinishParam;
import com.lorrenia.quasato.audio.parms.SMAudioInfo;
import com.lorrenia.quasato.audio.parms.SMFinishResult;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.audio.parms.task.LongRangeTask;
import com.lorrenia.quasato.audio.parms.task.StateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording audio server: sources, volumes, effects, state and finishing, each handed to the
 * engine on the caller's thread. Queued work goes through {@link #submitTask(Runnable)}.
 */
public abstract class AudioServer2 extends AudioServer {

    public void init(int sampleRate, int bufferSize, int latency, int outputMode) throws SMAudioException {
        engine.init(sampleRate, bufferSize, latency, outputMode);
    }

    /**
     * Commands go to the engine's changeState, so which commands a state accepts is decided there.
     */
    public void executeCommand(AudioCommand command) throws SMAudioException {
        engine.changeState(command);
    }

    public void seekTo(long position, long duration) throws SMAudioException {
        engine.seek(position, duration);
    }

    public void setForceSeek(boolean force) {
        engine.setForceSeek(force);
    }

    public void setAudioEffect(AudioEffectType type, AEParam param) throws SMAudioException {
        engine.setAudioEffect(type, param);
    }

    /**
     * Makes the same engine call as setAudioEffect, so the two are interchangeable.
     */
    public void applyAudioEffect(AudioEffectType type, AEParam param) throws SMAudioException {
        engine.setAudioEffect(type, param);
    }

    public void setAudioVolume(int volume) throws SMAudioException {
        engine.setAudioVolume(volume);
    }

    public void setPlayerVolume(int volume) throws SMAudioException {
        engine.setPlayerVolume(volume);
    }

    public void setRecorderVolume(int volume) throws SMAudioException {
        engine.setRecorderVolume(volume);
    }

    public void setAdjustLatency(int millis) throws SMAudioException {
        engine.setAdjustLatency(millis);
    }

    public void setLoudness(double vocal, double bgm) throws SMAudioException {
        engine.setLoudness(vocal, bgm);
    }

    public void setKeyChanges(ArrayList<SMKeyChange> keyChanges) throws SMAudioException {
        engine.setKeyChanges(keyChanges);
    }

    public SMNoteInfo analyzeNotes(ArrayList<NoteEvent> sentences, ArrayList<SMMidiNote> originalNotes)
            throws SMAudioException {
        return engine.analyzeNotes(sentences, originalNotes);
    }

    public void setRecordingEnabled(boolean enabled) throws SMAudioException {
        engine.setRecordingEnabled(enabled);
    }

    public void setRecorderPlayerEnabled(boolean recorder, boolean player) throws SMAudioException {
        engine.setRecorderPlayerEnabled(recorder, player);
    }

    public SMAudioInfo loadAudioInfo(SMSourceParam source) throws SMAudioException {
        return engine.loadAudioInfo(source);
    }

    /**
     * Makes the same engine call as loadAudioInfo; nothing here probes differently.
     */
    public SMAudioInfo probeAudioInfo(SMSourceParam source) throws SMAudioException {
        return engine.loadAudioInfo(source);
    }

    /** The recording's voice: the file that the session records into. */
    public SMAudioInfo analyzeAudioInfo(SMSourceParam source) throws SMAudioException {
        // Names the source as the engine's record output rather than loading it, and returns
        // whatever info that call gives back.
        return engine.setRecordOutput(source);
    }

    public List<SMAudioInfo> loadAudioInfoList(List<SMSourceParam> sources) throws SMAudioException {
        // Infos are added in the order of sources, so index i of the result belongs to source i;
        // an empty list gives an empty result.
        List<SMAudioInfo> infos = new ArrayList<>();
        for (SMSourceParam source : sources) {
            // An exception from any source ends the loop and throws away the infos already
            // gathered.
            infos.add(engine.loadAudioInfo(source));
        }
        return infos;
    }

    public SMFinishResult finish(FinishParam param) throws SMAudioException {
        return engine.finish(param);
    }

    /** Queues a seek over the task's range; the task runs after it. */
    public void postRangeTask(LongRangeTask task) {
        // onServer(this) runs on the caller's thread when the task is posted; only the Runnable it
        // returns is queued.
        submitTask(task.onServer(this));
    }

    /** Queues a change to the task's state; the task runs after it. */
    public void postStateTask(StateTask task) {
        submitTask(task.onServer(this));
    }
}
