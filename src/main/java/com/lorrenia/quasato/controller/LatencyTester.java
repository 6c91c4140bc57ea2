package com.lorrenia.quasato.controller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.lorrenia.quasato.audio.exception.SMAudioException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Measures the device's round-trip audio latency (ms): it plays a short click through the speaker,
 * records the microphone and takes the time from the click's start to its first loud sample, several
 * times; the median of the rounds that heard the click is the result (0 when none did). Progress
 * and the result reach the callback on the main thread.
 */
public class LatencyTester {

    /** The latency test's error code (the recorder or the player could not be opened). */
    public static final int ERROR_DEVICE = 30001;

    static final int ROUNDS = 5;
    private static final int CLICK_MS = 10;
    private static final int LISTEN_MS = 1000;
    private static final short THRESHOLD = 8000;

    public interface LatencyCallback {
        void updateProgress(long current, long total);

        void finishRecording(int totalLatency);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatencyCallback callback;
    private AudioRecord recorder;
    private AudioTrack player;
    private int sampleRate;
    private int channelCount;
    private int hardwareLatency;
    private Thread worker;
    private volatile boolean stopped;

    public void setCallback(LatencyCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the microphone and the speaker for a test at this rate (Hz), channel count and buffer
     * size (frames); the known hardware latency (ms) lengthens each round's listening window.
     */
    public void test(int sampleRate, int channelCount, int bufferSize, int hardwareLatency) throws SMAudioException {
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new SMAudioException(ERROR_DEVICE, "bad test format: " + sampleRate + " Hz, " + channelCount + " ch");
        }
        release();
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.hardwareLatency = Math.max(0, hardwareLatency);
        int outChannels = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int inBytes = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), bufferSize * 2);
        int outBytes = Math.max(AudioTrack.getMinBufferSize(sampleRate, outChannels,
                AudioFormat.ENCODING_PCM_16BIT), bufferSize * 2 * channelCount);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, inBytes);
            player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, outChannels,
                    AudioFormat.ENCODING_PCM_16BIT, outBytes, AudioTrack.MODE_STREAM);
        } catch (RuntimeException e) {
            release();
            throw new SMAudioException(ERROR_DEVICE, "audio device: " + e.getMessage());
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED || player.getState() != AudioTrack.STATE_INITIALIZED) {
            release();
            throw new SMAudioException(ERROR_DEVICE, "audio device not initialized");
        }
    }

    /** Runs the rounds on a thread of its own; nothing happens before test(). */
    public synchronized void start() {
        if (recorder == null || player == null || worker != null) {
            return;
        }
        stopped = false;
        final AudioRecord rec = recorder;
        final AudioTrack out = player;
        worker = new Thread(() -> run(rec, out), "latency-tester");
        worker.start();
    }

    /** Ends the test; no result is reported after it. */
    public synchronized void stop() {
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join(500);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }

    public synchronized void release() {
        stop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void run(AudioRecord rec, AudioTrack out) {
        List<Integer> latencies = new ArrayList<>();
        short[] click = click(sampleRate, channelCount);
        short[] heard = new short[sampleRate * (LISTEN_MS + hardwareLatency) / 1000];
        try {
            rec.startRecording();
            out.play();
            for (int round = 1; round <= ROUNDS && !stopped; round++) {
                rec.read(heard, 0, Math.min(heard.length, sampleRate / 10)); // drop what was recorded before
                out.write(click, 0, click.length);
                int read = 0;
                while (read < heard.length && !stopped) {
                    int n = rec.read(heard, read, heard.length - read);
                    if (n <= 0) {
                        break;
                    }
                    read += n;
                }
                int onset = findOnset(heard, read, THRESHOLD);
                if (onset >= 0) {
                    latencies.add((int) (onset * 1000L / sampleRate));
                }
                final long current = round;
                post(() -> callback.updateProgress(current, ROUNDS));
            }
        } catch (RuntimeException e) {
            latencies.clear();
        } finally {
            try {
                rec.stop();
                out.stop();
            } catch (RuntimeException ignored) {
                // already released
            }
        }
        if (!stopped) {
            final int result = median(latencies);
            post(() -> callback.finishRecording(result));
        }
    }

    private void post(Runnable action) {
        mainHandler.post(() -> {
            if (!stopped && callback != null) {
                action.run();
            }
        });
    }

    /** A 1 kHz burst of CLICK_MS, interleaved for the channel count. */
    static short[] click(int sampleRate, int channelCount) {
        int frames = sampleRate * CLICK_MS / 1000;
        short[] data = new short[frames * channelCount];
        for (int i = 0; i < frames; i++) {
            short value = (short) (Math.sin(2 * Math.PI * 1000 * i / sampleRate) * Short.MAX_VALUE * 0.9);
            for (int c = 0; c < channelCount; c++) {
                data[i * channelCount + c] = value;
            }
        }
        return data;
    }

    /** The index of the first sample at or above the threshold (either sign), -1 when none. */
    static int findOnset(short[] samples, int count, short threshold) {
        for (int i = 0; i < count; i++) {
            if (Math.abs(samples[i]) >= threshold) {
                return i;
            }
        }
        return -1;
    }

    static int median(List<Integer> values) {
        if (values.isEmpty()) {
            return 0;
        }
        List<Integer> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        return sorted.get(sorted.size() / 2);
    }
}
