/*
 * Mixes the accompaniment, vocal and any group material tracks into one WAV file in the work
 * directory using an SMAudioServer. It reports progress, completion and errors to an
 * AudioProgressCallback. prepare reads the SynthesisConfig, picks a BGM or group server, feeds it
 * the sources and the output path, and creates the timer. start then schedules a 50 ms progress
 * poll and sends START. The engine's error and play-end events and cancel all go through stop, and
 * lock guards the server, callback and duration that stop and the timer task share.
 */
package com.quasato.lorrenia.capturelib.synthesis;

import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel;
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.quasato.audio.CorrectionTask;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.exception.SMIllegalArgumentException;
import com.lorrenia.quasato.audio.exception.SMStatusException;
import com.lorrenia.quasato.audio.parms.AudioProgressCallback;
import com.lorrenia.quasato.audio.parms.PlayEventListener;
import com.lorrenia.quasato.audio.parms.SMSourceParam;
import com.lorrenia.quasato.audio.server.AudioServer;
import com.lorrenia.quasato.audio.server.BgmAudioServer;
import com.lorrenia.quasato.audio.server.GroupAudioServer;
import com.lorrenia.quasato.audio.server.SMAudioServer;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BgmSynthesizer implements CorrectionTask {

    private Timer timer;
    private TimerTask progressTask;
    private final Object lock = new Object();
    private String outputPath;
    private SMAudioServer audioServer;
    private long durationMs;
    private AudioProgressCallback callback;
    /**
     * Both engine events are handed to AsyncExecutor, so stopping and releasing the server and
     * calling the user callback run outside the engine's own callback call.
     */
    private PlayEventListener callbackListener = new PlayEventListener() {
        @Override
        public void onError(final int err) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reportError(err);
                }
            });
        }

        private void reportError(int err) {
            // stop(false) keeps the callback so it can still be told about the error, whereas
            // cancel passes true.
            stop(false);
            synchronized (lock) {
                if (callback != null) {
                    callback.onError(err);
                }
            }
        }

        @Override
        public void onPlayEnd() {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reportPlayEnd();
                }
            });
        }

        private void reportPlayEnd() {
            stop(false);
            synchronized (lock) {
                if (callback != null) {
                    // Progress is set to 100 before completion because the last timer poll may
                    // have reported less.
                    callback.onProgress(100);
                    callback.onComplete(outputPath);
                }
            }
        }
    };

    public BgmSynthesizer() {
        this.durationMs = 0;
    }

    public void prepare(SynthesisConfig config) throws SMAudioException {
        progressTask = new ProgressTimerTask(this);

        // The duration is needed to turn the engine's position into a percentage in
        // ProgressTimerTask, so zero or a negative value is rejected here.
        durationMs = config.getDurationMs();
        if (durationMs <= 0) {
            throw new SMIllegalArgumentException(-1000001, "Play duration time could not be zero!");
        }

        CaptureAudioModel accompanyModel = config.getAccompanyModel();
        CaptureAudioModel vocalModel = config.getVocalModel();
        CaptureGroupModel groupModel = config.getGroupModel();

        // At least one of the accompaniment and the vocal must be selected and exist on disk.
        // Group material alone is not enough.
        if (!isAudioValid(accompanyModel) && !isAudioValid(vocalModel)) {
            throw new SMIllegalArgumentException(-1000001, "accompany and vocal could not be both null!");
        }

        // Prepare correct audio server.
        if (groupModel == null) {
            audioServer = new BgmAudioServer();
        } else {
            audioServer = new GroupAudioServer();
        }

        // Init valid audio.
        audioServer.init(44100,
                2,
                441,
                (int) RecordDataUtils.getInstance().getDefaultLatency());

        // Setup audio materials
        if (isAudioValid(accompanyModel)) {
            // Encryption is detected from the path. The model's start and end times are passed
            // along with the total duration.
            SMSourceParam param = SMSourceParam.build()
                    .setPath(accompanyModel.getPath())
                    .setNeedDecrypt(AudioEngineProvider.isEncrypted(accompanyModel.getPath()))
                    .setStartTime(accompanyModel.getStartTime())
                    .setEndTime(accompanyModel.getEndTime())
                    .setDuration(durationMs);
            audioServer.setAccompanySource(param);
            audioServer.setAccompanyVolume(AudioEngineProvider.calculateVolume(accompanyModel.getVolume(), accompanyModel.getVolumeGain()));
        }
        if (isAudioValid(vocalModel)) {
            SMSourceParam param = SMSourceParam.build()
                    .setPath(vocalModel.getPath())
                    .setNeedDecrypt(AudioEngineProvider.isEncrypted(vocalModel.getPath()))
                    .setStartTime(vocalModel.getStartTime())
                    .setEndTime(vocalModel.getEndTime())
                    .setDuration(durationMs);
            audioServer.setVocalSource(param);
            audioServer.setVocalVolume(AudioEngineProvider.calculateVolume(vocalModel.getVolume(), vocalModel.getVolumeGain()));
            // The keep-original flag is applied only when there is a valid vocal source.
            audioServer.setKeepOriginalAudio(config.isKeepOriginalAudio());
        }
        // Setup group materials
        if (groupModel != null) {
            List<SMSourceParam> paramList = new ArrayList<>();
            for (CaptureAudioModel material : groupModel.getMaterialList()) {
                // Group materials carry their own decrypt flag and an offset into the recording,
                // and they get a duration of -1 rather than the total duration. An empty list is
                // not passed to the server.
                paramList.add(SMSourceParam.build()
                        .setPath(material.getPath())
                        .setDuration(-1)
                        .setStartTime(material.getStartTime())
                        .setEndTime(material.getEndTime())
                        .setStartInRecordTime(material.getStartInRecordTime())
                        .setNeedDecrypt(material.getNeedDecrypt()));
            }
            if (!paramList.isEmpty()) {
                audioServer.setMaterialSources(paramList);
            }
        }

        // Setup output path.
        File outputFile = new File(config.getWorkDir(), "bgm_mixer.wav");
        outputPath = outputFile.getAbsolutePath();
        SMSourceParam param = SMSourceParam.build().setPath(outputPath);
        audioServer.setOutput(param);
        // The timer is created last, so if prepare throws earlier, start finds no timer and
        // schedules no progress polls.
        timer = new Timer();
    }

    public void start(AudioProgressCallback callback) throws SMAudioException {
        if (progressTask != null && timer != null) {
            // The first poll runs after 50 ms, then every 50 ms after that. A TimerTask can be
            // scheduled only once and stop discards it, so starting again needs a fresh prepare.
            timer.schedule(progressTask, 50, 50);
        }

        this.callback = callback;
        audioServer.setErrorCallback(callbackListener);
        audioServer.setPlayEndCallback(callbackListener);
        audioServer.sendCommand(AudioServer.AudioCommand.START);
    }

    @Override
    public void cancel() {
        stop(true);
    }

    /**
     * Each resource is released and nulled only if it is still present, so the error, play-end and
     * cancel paths can all call this more than once. Resetting durationMs together with nulling
     * the server under the lock keeps the timer task from dividing by zero.
     */
    private void stop(boolean clear) {
        synchronized (lock) {
            try {
                if (audioServer != null) {
                    audioServer.sendCommand(AudioServer.AudioCommand.STOP);
                    audioServer.release();
                    audioServer = null;
                }
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (clear) {
                    callback = null;
                }
                durationMs = 0;
            } catch (SMStatusException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stricter than SynthesisConfig.hasValidAudio, because the model must also be selected.
     */
    private boolean isAudioValid(CaptureAudioModel model) {
        return model != null && model.isSelected()
                && model.getPath() != null && new File(model.getPath()).exists();
    }

    private static class ProgressTimerTask extends TimerTask {
        /**
         * Uses a weak reference so that a scheduled timer does not keep the synthesizer reachable.
         */
        private WeakReference<BgmSynthesizer> owner;

        public ProgressTimerTask(BgmSynthesizer owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            BgmSynthesizer synthesizer = owner.get();
            if (synthesizer == null) {
                return;
            }
            synchronized (synthesizer.lock) {
                // Checking the server under the same lock that stop holds guarantees durationMs is
                // still positive here. For example, a position of 3000 ms in a duration of 12000
                // ms gives 25.
                if (synthesizer.audioServer != null) {
                    long position = synthesizer.audioServer.getCurrentPosition();
                    int progress = (int) (position * 100 / synthesizer.durationMs);
                    if (synthesizer.audioServer != null && synthesizer.callback != null) {
                        synthesizer.callback.onProgress(progress);
                    }
                }
            }
        }
    }
}
