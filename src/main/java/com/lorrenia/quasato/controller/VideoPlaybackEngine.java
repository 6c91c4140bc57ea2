/*
 * Plays a recorded entry's accompaniment and vocal through a VideoAudioServer, kept in step with
 * an ExoVideoPlayer when the entry enables video. prepareSync configures the audio server on its
 * task executor, setVideoListener creates the video player, and setSurface attaches it. The start,
 * pause, resume, stop and seek hooks drive both players together, and the playing flag blocks
 * repeated pause or resume. Seeks wait for the video's first rendered frame through a semaphore
 * before moving the audio, and the parameter setters update both the server and the entry.
 */
package com.lorrenia.quasato.controller;

import android.view.SurfaceHolder;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.audio.NoteEvent;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.AsyncResult;
import com.lorrenia.quasato.audio.parms.IErrorCallback;
import com.lorrenia.quasato.audio.parms.IPlayEndCallback;
import com.lorrenia.quasato.audio.parms.PlayEventListener;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.SMAudioInfo;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.AudioServer2;
import com.lorrenia.quasato.audio.server.VideoAudioServer;
import com.lorrenia.quasato.utils.TimeOffsetMapper;
import com.lorrenia.quasato.video.player.ExoVideoPlayer;
import com.lorrenia.quasato.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoPlaybackEngine extends PlaybackEngine {

    private static final String TAG = VideoPlaybackEngine.class.getSimpleName();
    /**
     * Replaced on each video seek and released by the first-frame listener; onSeek waits on it.
     */
    private Semaphore seekSemaphore;
    private VideoPlayer videoPlayer;
    private boolean videoEnabled;
    /**
     * Ensures the entry's video surface is given to the player only once, however often setSurface
     * runs.
     */
    private boolean videoPrepared = false;
    /**
     * Tracks whether playback is running. onPause and onResume return early when it already has
     * their target value, so repeated calls send no duplicate commands.
     */
    private boolean playing = false;
    /**
     * Last command passed to sendCommand; it is set before sending, so it holds the command even
     * if sending fails.
     */
    private AudioServer.AudioCommand syncState;

    /**
     * The video flag is read once here; later changes to the entry do not affect this engine.
     */
    public VideoPlaybackEngine(RecordEntry entry) throws SMAudioException {
        this.recordEntry = entry;
        this.videoEnabled = this.recordEntry.isVideoEnabled();
    }

    @Override
    protected AudioServer2 createEngine() throws SMAudioException {
        return new VideoAudioServer();
    }

    public void prepareSync() throws SMAudioException {
        // The configuration runs as a task of the audio server and reports its outcome through an
        // AsyncResult, which checkAndGetResult then inspects.
        AsyncResult<Void> result = this.audioServer.executeSyncTask(new Callable() {
            @Override
            public Object call() throws Exception {
                return this.prepareInternal();
            }

            public AsyncResult<Void> prepareInternal() throws Exception {
                AsyncResult<Void> result = new AsyncResult<>();

                try {
                    VideoPlaybackEngine.this.audioServer.getServer().init(44100, 2, 512, recordEntry.getLatency());
                    recordEntry.getAccompanimentSource().setDuration(recordEntry.getDuration());
                    SMAudioInfo aacAudioInfo = VideoPlaybackEngine.this.audioServer.getServer().setAccompanimentSource(recordEntry.getAccompanimentSource());
                    Logger2.d(TAG, "aacAudioInfo = " + aacAudioInfo);

                    recordEntry.getVocalSource().setDuration(recordEntry.getDuration());
                    SMAudioInfo vocalInfo = VideoPlaybackEngine.this.audioServer.getServer().setVocalSource(recordEntry.getVocalSource());
                    Logger2.d(TAG, "vocalInfo = " + vocalInfo);

                    // Failures while applying effects, vocal volume, offset or effect config are
                    // only printed, so preparation still reports success once both sources are
                    // set.
                    try {
                        AudioEffectType type = recordEntry.getEffectType();
                        audioServer.getServer().setEffect(type, recordEntry.getEffectValue(type));
                        audioServer.getServer().setEffect(AudioEffectType.TONESHIFT, recordEntry.getToneShift());
                        audioServer.getServer().setVocalVolume(recordEntry.getVocalVolume());
                        // The entry's offset is replaced by its mapped value before being sent, so
                        // from then on the entry holds the mapped offset.
                        recordEntry.setTimeOffset(mapTimeMs(recordEntry.getTimeOffset()));
                        audioServer.getServer().setTimeOffset(recordEntry.getTimeOffset());
                        audioServer.getServer().setEffectConfig(recordEntry.getEffectConfig());
                    } catch (SMAudioException e) {
                        e.printStackTrace();
                    }

                    result.setSuccess(true);
                } catch (SMAudioException e) {
                    result.setException(e);
                }

                return result;
            }
        });
        this.audioServer.checkAndGetResult(result);
    }

    /**
     * Must be called before playback when video is enabled, since only this method creates the
     * video player that the start, pause, resume, stop and seek hooks call.
     */
    public void setVideoListener(VideoPlayer.VideoSizeListener videoListener) {
        if (!videoEnabled) return;
        videoPlayer = new ExoVideoPlayer();

        videoPlayer.setVideoSizeListener(videoListener);
        videoPlayer.setFirstFrameListener(new VideoPlayer.FirstFrameListener() {
            @Override
            public void onFirstFrameRendered(VideoPlayer videoPlayer) {
                // The semaphore exists only after a seek has begun; frames rendered before any
                // seek release nothing.
                if (seekSemaphore != null) {
                    seekSemaphore.release();
                }
            }
        });
    }


    public void setCallback(PlayEventListener callback) {
        try {
            // The same listener serves as play-end and error callback; a registration failure is
            // only printed.
            audioServer.setPlayEndCallback((IPlayEndCallback) callback);
            audioServer.setErrorCallback((IErrorCallback) callback);
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
    }

    public void setSurface(SurfaceHolder surface) {
        if (!videoEnabled) return;
        if (videoPlayer != null) {
            videoPlayer.setSurfaceHolder(surface);
            if (!videoPrepared) {
                videoPlayer.setSurface(recordEntry.getVideoSurface());
                videoPrepared = true;
            }
        }
    }

    /**
     * Code 1 sets the vocal volume, 2 the time offset (mapped first), and 3 the music volume; any
     * other code does nothing. The entry is updated alongside the server, and failures are only
     * printed.
     */
    public void setParam(int param, int value) {
        try {
            if (param == 1) {
                audioServer.setVocalVolume(value);
                recordEntry.setVocalVolume(value);
            } else if (param == 2) {
                int output = mapTimeMs(value);
                audioServer.setTimeOffset(output);
                recordEntry.setTimeOffset(output);
            } else if (param == 3) {
                audioServer.setMusicVolume(value);
                recordEntry.setMusicVolume(value);
            }
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value unchanged when the entry disables mapping; otherwise TimeOffsetMapper
     * converts it with the entry's offset factor.
     */
    private int mapTimeMs(int value) {
        if (recordEntry.isOffsetMappingDisabled()) {
            return value;
        } else {
            return TimeOffsetMapper.map(value, recordEntry.getOffsetFactor());
        }
    }

    public void setVolume(int value) {
        try {
            recordEntry.setVolume(value);
            audioServer.setVolume(value);
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前播放时间
     */
    public long getPosition() {
        return audioServer.getCurrentPosition();
    }

    /**
     * seek to a new position
     */
    public void seekTo(long time) {
        super.seek(time, 0L);
    }

    @Override
    public void release() {
        // The video player is released before the base engine.
        if (videoEnabled && videoPlayer != null) {
            videoPlayer.release();
        }
        super.release();
    }

    @Override
    protected void onStart() {
        sendCommand(AudioServer.AudioCommand.START);
        if (videoEnabled) videoPlayer.start();
        playing = true;
    }

    @Override
    protected void onPause() {
        if (!playing) return;
        if (videoEnabled) videoPlayer.pause();
        sendCommand(AudioServer.AudioCommand.PAUSE);
        playing = false;
    }

    @Override
    protected void onResume() {
        if (playing) return;
        if (videoEnabled) {
            // first sync audio to video
            long ms = videoPlayer.getCurrentPosition();
            try {
                audioServer.getServer().seek(ms, 0L);
            } catch (SMAudioException e) {
                e.printStackTrace();
            }
        }
        // Audio resumes before video, from the position it was moved to above.
        sendCommand(AudioServer.AudioCommand.RESUME);
        if (videoEnabled) videoPlayer.resume();
        playing = true;
    }

    @Override
    protected void onStop() {
        sendCommand(AudioServer.AudioCommand.STOP);
        if (videoEnabled) videoPlayer.pauseSilently();
        playing = false;
    }

    @Override
    protected void onSeek(long startMs, long endMs) {
        // Playback pauses around the seek and resumes afterwards only if it was playing before.
        boolean onResume = playing;
        if (onResume) onPause();
        if (videoEnabled) {
            // A new semaphore with no permits is made before seeking, so only a frame rendered
            // after this point can end the wait.
            seekSemaphore = new Semaphore(0);
            videoPlayer.seekTo(startMs);
            try {
                // Waits at most one second; on timeout or interruption, the audio seek still
                // follows.
                seekSemaphore.tryAcquire(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // The audio moves to the same start. When playback was running and video is enabled,
            // onResume then seeks the audio again to the video's reported position.
            audioServer.getServer().seek(startMs, 0L);
        } catch (SMAudioException e) {
            e.printStackTrace();
        }
        if (onResume) onResume();
    }

    private void sendCommand(AudioServer.AudioCommand audioCommand) {
        try {
            syncState = audioCommand;
            audioServer.getServer().sendCommand(audioCommand);
        } catch (SMStatusException e) {
            e.printStackTrace();
        }
    }

    public void setMute(boolean mute) throws SMAudioException {
        audioServer.setMute(mute);
    }

    /**
     * The server's source is replaced by one built from the path alone.
     */
    public void setPath(String newPath) throws SMAudioException {
        SMSourceParam param = new SMSourceParam();
        param.setPath(newPath);
        audioServer.setSource(param);
    }

    public void setEffectIndexes(List<Integer> effects) throws SMAudioException {
        // Copies the list into an int array, and null or empty gives a zero-length array; for
        // example, [3, 7] becomes {3, 7} with length 2.
        int[] e;
        if (effects != null && !effects.isEmpty()) {
            e = new int[effects.size()];
            for (int i = 0; i < effects.size(); ++i) {
                e[i] = effects.get(i);
            }

        } else {
            e = new int[0];
        }
        audioServer.setEffectIndexes(e, e.length);
    }

    public void setEffects(ArrayList<NoteEvent> effects) throws SMAudioException {
        audioServer.setEffects(effects, null);
    }

}
