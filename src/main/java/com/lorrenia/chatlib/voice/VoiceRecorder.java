/*
 * Records microphone audio to an AMR-NB file in the cache directory while holding transient audio
 * focus. startRecording builds a fresh MediaRecorder and starts a thread that sends an empty
 * message to the given Handler every 100 ms for as long as recording is true, which drives the
 * caller's timer. stopRecording keeps the file and returns its length in seconds, stopping the
 * recorder on a background executor; cancelRecording stops synchronously and deletes the file.
 * Both abandon audio focus, and when a recorder exists they clear the flag that ends the ticker
 * thread.
 */
package com.lorrenia.chatlib.voice;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.executor.AsyncExecutor;

import java.io.File;
import java.util.Date;

/**
 * 录麦器
 */
public class VoiceRecorder {
    /**
     * Null between recordings; each start releases any leftover instance before creating a new
     * one.
     */
    MediaRecorder recorder;
    private boolean recording = false;
    /**
     * Wall-clock milliseconds, set 100 ms past the moment start() returned.
     */
    private long startTime;
    private String outputPath = "";
    /**
     * Receives the ticker's empty messages; its callback, not this class, does the work.
     */
    private Handler handler;
    private AudioManager audioManager;

    public VoiceRecorder(Handler timerCallback) {
        this.handler = timerCallback;
        audioManager = (AudioManager) App.INSTANCE.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Starts a new recording.
     */
    public String startRecording(Context context) {
        // With a null listener, focus loss is not reported back; the matching abandon also passes
        // null.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            try {
                Resources resources = App.INSTANCE.getResources();
                // The bit rate is looked up by resource name at runtime; when no such integer
                // exists, 7950 is used.
                int integer = resources.getInteger(resources.getIdentifier("rc_audio_encoding_bit_rate", "integer",
                    App.INSTANCE.getPackageName()));
                recorder.setAudioEncodingBitRate(integer);
            } catch (Resources.NotFoundException e2) {
                e2.printStackTrace();
                recorder.setAudioEncodingBitRate(7950);
            }
            // The current time in milliseconds gives each start its own file name.
            outputPath = context.getCacheDir() + File.separator + System.currentTimeMillis() + "temp.voice";
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            recording = true;

            // The loop re-reads recording every 100 ms, so clearing it in either stop method ends
            // the thread within one sleep.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (recording) {
                            handler.sendMessage(Message.obtain());
                            SystemClock.sleep(100);
                        }
                    } catch (Exception e) {
                        Logger.logException("voice", e);
                    }
                }
            }).start();
            // Adding 100 ms makes getElapsedTime read 0 for the first 100 ms.
            startTime = (new Date()).getTime() + 100;
        } catch (Exception e) {
            // On failure the exception is only logged, and the path is still returned.
            Logger2.e("voice", "prepare() failed");
        }
        return outputPath;
    }

    public void cancelRecording() {
        abandonAudioFocus();

        if (this.recorder != null) {
            try {
                this.recorder.setOnErrorListener(null);
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid data was recorded
                    // yet, such as after a very short press; it is swallowed so release and the
                    // file deletion still run.
                    this.recorder.stop();
                } catch (RuntimeException e) {
                }
                this.recorder.release();
                this.recorder = null;
                if (!TextUtils.isEmpty(outputPath)) {
                    File file = new File(outputPath);
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                }
            } catch (RuntimeException e) {
            }

            this.recording = false;
        }
    }

    public int stopRecording() {
        abandonAudioFocus();

        if (this.recorder != null) {
            this.recording = false;
            this.recorder.setOnErrorListener(null);
            // Detaching first means a following startRecording cannot release the instance the
            // background task is still stopping.
            final MediaRecorder stopping = this.recorder;
            this.recorder = null;

            // Stop and release run on AsyncExecutor so the caller is not blocked by them.
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            stopping.stop();
                        } catch (Exception e) {
                            Logger.logException("voice", e);
                        }
                        stopping.release();
                    } catch (Exception e) {
                    }

                }
            });

            // Duration comes from wall time, not from the file: with startTime at t+100 and a stop
            // at t+3600 the difference is 3500 ms, and integer division gives 3. Files of 1024
            // bytes or less return 0.
            long time = (new Date()).getTime();
            if (!TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                if (file.exists() && file.isFile() && file.length() > 1024) {
                    return (int) (time - startTime) / 1000;
                }
            }
        }

        return 0;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Retrieves the amount of time elapsed since the recording was started.
     *
     * @return The amount of time in milliseconds that has elapsed since
     * {@link #startRecording(Context)} was called.
     */
    public long getElapsedTime() {
        // Clamped at 0 because startTime lies 100 ms in the future right after a start.
        return Math.max(0, System.currentTimeMillis() - startTime);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // When collected with a recorder still held, it is released and audio focus abandoned.
        if (recorder != null)
            recorder.release();
        abandonAudioFocus();
    }

    public boolean isRecording() {
        return recording;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
