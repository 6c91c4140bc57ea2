package com.lorrenia.quasato.audio.media_service;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import com.lorrenia.quasato.audio.SMRecordParams;
import com.lorrenia.quasato.audio.effect.AudioEffectType;

import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native voice-room audio service (its library is not part of this build): it
 * records and plays nothing. It keeps the recording's state and settings (volumes, pitch, tempo,
 * effect, track) and the background music's file, play state and a playback clock that runs while
 * it plays and moves on seek, so that the voice-room controllers (quasato.controller.ChatController)
 * and the voice channels above them run. Its music calls are named as ChatAudioController calls
 * them for a channel: pause() stops the music, resume() pauses it and stop() plays it on.
 */
public class SMVoiceRoomServiceImpl implements SMAudioService {

    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    private static final int SOUND_MUSIC = 2;

    private final CopyOnWriteArrayList<AudioServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> volumes = new HashMap<>();
    private SMRecordParams recordParams;
    private boolean recording;
    private int pitch;
    private int tempo;
    private int track;
    private AudioEffectType effectType = AudioEffectType.NONE;
    private String dataSource = "";
    private long duration;
    private int playStatus = STOPPED;
    /** The music's position when the clock last stopped or moved, and when it started running. */
    private long position;
    private long clockStart;

    public int startRecord(SMRecordParams params) {
        recordParams = params;
        recording = true;
        return 0;
    }

    public void stopRecord() {
        recording = false;
    }

    public void setVolume(int type, int volume) {
        volumes.put(type, volume);
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public void setEffectType(AudioEffectType effectType) {
        this.effectType = effectType;
    }

    public void selectTrack(int track) {
        this.track = track;
    }

    public void addCallback(AudioServiceCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(AudioServiceCallback callback) {
        callbacks.remove(callback);
    }

    /** Loads the music's file: its length, when the file tells it. */
    public void setDataSource(String path) {
        dataSource = path;
        duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (length != null) {
                duration = Long.parseLong(length);
            }
        } catch (RuntimeException e) {
            // not a media file that can be read: its length stays unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void startPlayback(String path) {
        if (!path.equals(dataSource)) {
            setDataSource(path);
        }
        position = 0;
        play();
    }

    /** Stops the music (see the class's comment). */
    public void pause() {
        if (playStatus == STOPPED) {
            return;
        }
        playStatus = STOPPED;
        position = 0;
        for (AudioServiceCallback callback : callbacks) {
            callback.onStateChanged(0, SOUND_MUSIC);
        }
    }

    /** Pauses the music (see the class's comment). */
    public void resume() {
        if (playStatus == PLAYING) {
            position = getPosition();
            playStatus = PAUSED;
        }
    }

    /** Plays a paused music on (see the class's comment). */
    public void stop() {
        if (playStatus == PAUSED) {
            play();
        }
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void seekTo(long position) {
        this.position = Math.max(0, position);
        clockStart = SystemClock.elapsedRealtime();
    }

    public long getPosition() {
        if (playStatus != PLAYING) {
            return position;
        }
        long now = position + SystemClock.elapsedRealtime() - clockStart;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public void release() {
        callbacks.clear();
        recording = false;
        playStatus = STOPPED;
        position = 0;
    }

    private void play() {
        clockStart = SystemClock.elapsedRealtime();
        playStatus = PLAYING;
    }
}
