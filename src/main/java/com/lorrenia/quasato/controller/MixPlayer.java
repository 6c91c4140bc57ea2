/*
 * Mixes a recorded entry's accompaniment and vocal into a WAV file through a MixAudioServer, and
 * reports progress and completion to an AudioProgressCallback. prepare configures the mixer from
 * the entry and creates a timer and a progress task. play schedules that task every 50 ms,
 * installs the end and error listener, and starts the mixer. The timer task, the listener threads
 * and stop all coordinate through the shared lock. stop releases the mixer and nulls it, so
 * another mix needs a new instance; cancel stops silently, while play end and errors stop first
 * and then notify the callback.
 */
package com.lorrenia.quasato.controller;

import com.lorrenia.quasato.audio.CorrectionTask;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMIllegalArgumentException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.AudioProgressCallback;
import com.lorrenia.quasato.audio.parms.IErrorCallback;
import com.lorrenia.quasato.audio.parms.IPlayEndCallback;
import com.lorrenia.quasato.audio.parms.PlayEventListener;
import com.lorrenia.quasato.audio.parms.RecordEntry;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.MixAudioServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MixPlayer implements CorrectionTask {
    /**
     * Created in the constructor and set to null by stop after release; the timer task and stop
     * check it for null under lock before using it.
     */
    private MixAudioServer mixer;

    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Play length in ms taken from the entry and used as the progress divisor. stop resets it to 0
     * in the same locked block that nulls the mixer, so the progress task never divides by it once
     * the mixer is gone.
     */
    private long durationMs;
    /**
     * Set by play. cancel clears it so no later progress, error or completion is delivered, while
     * the internal stops keep it for the final notifications.
     */
    private AudioProgressCallback callback;
    /**
     * Guards mixer, callback and durationMs across the timer thread, the listener threads and
     * stop.
     */
    private final Object lock = new Object();
    /**
     * Absolute path of the mixed WAV, fixed in prepare and handed to onComplete.
     */
    private String outputPath;

    // Reports mixing progress as a percentage of the play duration.
    private static class ProgressTask extends TimerTask {
        /**
         * A weak reference, so a pending timer task does not keep the player reachable; once the
         * player has been collected, the task cancels itself.
         */
        private WeakReference<MixPlayer> weakOwner;

        public ProgressTask(MixPlayer owner) {
            weakOwner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            MixPlayer owner = weakOwner.get();
            if (owner == null) {
                cancel();
                return;
            }
            synchronized (owner.lock) {
                if (owner.mixer != null) {
                    // Multiplying by 100 as a long before dividing gives a whole percentage; for
                    // example, position 15000 of a 60000 ms duration yields 25.
                    int progress = (int) (owner.mixer.getCurrentPosition() * 100L / owner.durationMs);
                    if (owner.mixer != null && owner.callback != null)
                        owner.callback.onProgress(progress);
                }
            }
        }
    }

    public MixPlayer() throws SMAudioException {
        durationMs = 0;
        mixer = new MixAudioServer();
    }

    /**
     * Must run before play: it validates the duration, creates the timer and task, and pushes the
     * entry's range, sources, offset, output file, effects and volume into the mixer. A duration
     * of zero or less throws before anything is created.
     */
    public void prepare(RecordEntry recordEntry) throws SMAudioException {
        durationMs = recordEntry.getDuration();
        if (durationMs <= 0) {
            throw new SMIllegalArgumentException(-1000001, "Play duration time could not be zero!");
        }
        progressTimer = new Timer();
        progressTask = new ProgressTask(this);
        mixer.init(44100, 2, 512, recordEntry.getLatency());
        mixer.setPlayRange(recordEntry.getStartTime(), recordEntry.getEndTime());

        mixer.setAccompanimentSource(recordEntry.getAccompanimentSource());
        mixer.setVocalVolume(recordEntry.getVocalVolume());
        mixer.setVocalSource(recordEntry.getVocalSource());

        mixer.setTimeOffset(recordEntry.getTimeOffset());
        // The output name is fixed, so every mix into the same directory writes to the same file.
        File outputFile = new File(recordEntry.getOutputDir(), "audio_mixer_on.wav");
        outputPath = outputFile.getAbsolutePath();
        SMSourceParam sourceParam = SMSourceParam.build().setPath(outputPath);

        mixer.setOutputSource(sourceParam);
        AudioEffectType type = recordEntry.getEffectType();
        // The primary effect, the tone shift and the secondary effect are each set with the value
        // the entry returns for that type.
        mixer.setEffect(type, recordEntry.getEffectValue(type));
        mixer.setEffect(AudioEffectType.TONESHIFT, recordEntry.getToneShift());

        mixer.setEffectConfig(recordEntry.getEffectConfig());

        AudioEffectType typeE = recordEntry.getSecondaryEffectType();
        mixer.setEffect(typeE, recordEntry.getSecondaryEffectValue(typeE));
        mixer.setVolume(recordEntry.getVolume());
        mixer.setMute(false);
    }

    /**
     * Without a prior prepare, the task and timer are null: no progress is reported, but the mixer
     * is still started.
     */
    public void play(AudioProgressCallback callback) throws SMAudioException {
        // The first progress report comes 50 ms after scheduling, then one every 50 ms.
        if (progressTask != null && progressTimer != null)
            progressTimer.schedule(progressTask, 50, 50);
        this.callback = callback;

        // The same listener object is installed as both the error callback and the play-end
        // callback.
        mixer.setErrorCallback((IErrorCallback) listener);
        mixer.setPlayEndCallback((IPlayEndCallback) listener);
        mixer.sendCommand(AudioServer.AudioCommand.START);
    }


    /**
     * Each event starts a new thread that stops the mixer while keeping the callback, then reports
     * under lock. The mixer's callback therefore returns without waiting for stop, and the report
     * follows the mixer's release.
     */
    private PlayEventListener listener = new PlayEventListener() {
        @Override
        public void onError(final int code) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stop(false);
                    synchronized (MixPlayer.this.lock) {
                        if (MixPlayer.this.callback != null)
                            MixPlayer.this.callback.onError(code);
                    }
                }
            }).start();
        }

        @Override
        public void onPlayEnd() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stop(false);
                    synchronized (MixPlayer.this.lock) {
                        if (MixPlayer.this.callback != null) {
                            // Progress is set to 100 right before completion, so the caller sees a
                            // full value whatever the last timer tick reported.
                            MixPlayer.this.callback.onProgress(100);
                            MixPlayer.this.callback.onComplete(outputPath);
                        }
                    }
                }
            }).start();
        }
    };

    @Override
    public void cancel() {
        stop(true);
    }

    /**
     * Each resource is nulled after it is cancelled or released, so repeated calls skip whatever
     * is already gone.
     */
    private void stop(boolean clearCallback) {
        synchronized (lock) {
            try {
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                if (clearCallback) {
                    callback = null;
                }
                durationMs = 0;
                if (mixer != null) {
                    try {
                        // release sits in finally, so the mixer is released and dropped even when
                        // STOP throws; an SMStatusException is caught below and only printed.
                        mixer.sendCommand(AudioServer.AudioCommand.STOP);
                    } finally {
                        mixer.release();
                        mixer = null;
                    }
                }
            } catch (SMStatusException e) {
                e.printStackTrace();
            }
        }
    }
}
