/*
 * Abstract send-side reporter. Subclasses open and feed a stream, and startReporting polls their
 * bitrate getters on a Timer thread. Each sample goes to the ReporterListener together with the
 * room type. setCodecConfig and sendAudioData do nothing unless overridden.
 */
package com.lorrenia.ktvlib.stream;

import java.util.Timer;
import java.util.TimerTask;

public abstract class StreamReporter {

    protected ReporterListener listener;

    private Timer timer;
    private TimerTask task;

    public interface ReporterListener {
        void onConnected();

        void onClosed();

        void onError(String error);

        void onStopped();

        void onStreamStats(int video, int audio, RoomTypeInfo info);
    }

    public void setListener(ReporterListener listener) {
        this.listener = listener;
    }

    /**
     * Does not cancel an existing timer; KtvStreamReporter.restartReporting calls stopReporting
     * first.
     */
    protected void startReporting() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    // Outgoing bitrate goes in the video slot of onStreamStats and dropped bitrate
                    // in the audio slot.
                    listener.onStreamStats(getOutgoingBitrate(),
                            getDroppedBitrate(), new RoomTypeInfo(getRoomType()));
                }
            }
        };
        // The first sample runs immediately, then one every 1000 ms; the getters are called on the
        // timer thread.
        timer.schedule(task, 0, 1000);
    }

    protected void stopReporting() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public abstract String getRoomType();

    public abstract int getOutgoingBitrate();

    public abstract int getDroppedBitrate();

    public abstract void init(final StreamEngine engine, String streamName, long sampleRate);

    public void setCodecConfig(byte[] audioCodecConfig) {
    }

    public abstract void updateSession(String... params);

    public abstract void startStreaming();

    public abstract void stop();

    public void sendAudioData(byte[] data, int length, long timestamp, long delay) {
    }

    public interface SuccessCallback {
        void success();
    }
}
